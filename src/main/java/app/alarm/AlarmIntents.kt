package app.alarm

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import logging.AppLog
import com.lanmenix.wellbeing.receiver.AlarmReceiver

fun AlarmDao.createAlarmIntent(context: Context, alarmId: Long): Intent {
  AppLog.log.info(
    "WellBeginAlarmManager",
    "createAlarmIntent: alarmId= $alarmId"
  )
  val intent = Intent(context, AlarmReceiver::class.java).apply {
    action = "android.intent.action.ACTION.WELL_BEING.ALARM"
    addFlags(268435456)
    setPackage("com.lanmenix.wellbeing")
    type = "com.lanmenix.wellbeing.ALARM_ID_" + alarmId
  }
  return intent
}

fun AlarmDao.createOperationIntent(context: Context, alarmId: Long, operationCode: Int): PendingIntent {
  return createStateChangeIntent(context, alarmId, operationCode, -1L)
}

fun AlarmDao.createStateChangeIntent(
  context: Context,
  alarmId: Long,
  operationCode: Int,
  changeType: Long
): PendingIntent {
  AppLog.log.info(
    "WellBeginAlarmManager",
    "createStateChangeIntent: alarmId= $alarmId operationCode：$operationCode",
  )
  val intent = createAlarmIntent(context, alarmId)
  intent.putExtra("com.lanmenix.wellbeing.ALARM_EXTRA", operationCode)
  val broadcast = PendingIntent.getBroadcast(
    context,
    alarmId.toInt(),
    intent,
    201326592
  )
  return broadcast
}

fun AlarmDao.createCancelIntent(context: Context, alarmId: Long): PendingIntent {
  AppLog.log.info(
    "WellBeginAlarmManager",
    "createCancelIntent: alarmId= $alarmId",
  )
  val broadcast = PendingIntent.getBroadcast(
    context, alarmId.toInt(),
    createAlarmIntent(context = context, alarmId),
    201326592
  )
  return broadcast
}
