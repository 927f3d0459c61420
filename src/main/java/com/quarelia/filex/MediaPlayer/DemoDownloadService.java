/*
 * Gives the superclass a no-argument constructor that passes fixed notification settings,
 * including notification id 1 and channel "aa".
 */
package com.quarelia.filex.MediaPlayer;

import com.quarelia.filex.R;

import d.h.b.a.g1.q;

public class DemoDownloadService extends q {
	
	public DemoDownloadService() {
		
		super(
				/* foregroundNotificationId= */ 1,
				/* foregroundNotificationUpdateInterval= */ 1000L,
				/* channelId= */ "aa",
				/* channelNameResourceId= */ R.string.exo_download_notification_channel_name,
				/* channelDescriptionResourceId= */ 0);
	}
	
}
