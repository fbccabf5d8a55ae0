/*
 * Builds the broadcast Intent and PendingIntents aimed at AlarmReceiver for one alarm id.
 * createAlarmIntent makes the base intent, createStateChangeIntent adds an operation code extra,
 * and createCancelIntent wraps the bare intent so it matches a scheduled one when cancelling.
 */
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
  return Intent(context, AlarmReceiver::class.java).apply {
    action = "android.intent.action.ACTION.WELL_BEING.ALARM"
    addFlags(Intent.FLAG_RECEIVER_FOREGROUND)
    setPackage("com.lanmenix.wellbeing")
    // Putting the id in the type makes intents for different alarms unequal under
    // Intent.filterEquals, which PendingIntent matching relies on.
    type = "com.lanmenix.wellbeing.ALARM_ID_" + alarmId
  }
}

fun AlarmDao.createOperationIntent(context: Context, alarmId: Long, operationCode: Int): PendingIntent {
  return createStateChangeIntent(context, alarmId, operationCode, -1L)
}

fun AlarmDao.createStateChangeIntent(
  context: Context,
  alarmId: Long,
  operationCode: Int,
  triggerTime: Long
): PendingIntent {
  AppLog.log.info(
    "WellBeginAlarmManager",
    "createStateChangeIntent: alarmId= $alarmId operationCode：$operationCode",
  )
  val intent = createAlarmIntent(context, alarmId)
  intent.putExtra("com.lanmenix.wellbeing.ALARM_EXTRA", operationCode)
  // The request code is the id cut to its low 32 bits, and FLAG_UPDATE_CURRENT replaces the extra
  // on an existing matching PendingIntent.
  return PendingIntent.getBroadcast(
    context,
    alarmId.toInt(),
    intent,
    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
  )
}

fun AlarmDao.createCancelIntent(context: Context, alarmId: Long): PendingIntent {
  AppLog.log.info(
    "WellBeginAlarmManager",
    "createCancelIntent: alarmId= $alarmId",
  )
  // Extras are not compared when matching, so this bare intent finds the one made with an
  // operation code for the same id.
  return PendingIntent.getBroadcast(
    context, alarmId.toInt(),
    createAlarmIntent(context = context, alarmId),
    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
  )
}
