/*
 * Inherits all its behavior from BRPluginService and adds nothing of its own.
 */
package com.lanmenix.wellbeing.br;

import com.heytap.backup.sdk.component.BRPluginService;

public class WellBeginAlarmBRPluginService extends BRPluginService {
}
