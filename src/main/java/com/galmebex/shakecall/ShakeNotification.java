/*
 * Wraps one status-bar notification with a fixed ID: it can show the notification with an icon and
 * message, and tapping it opens the settings activity, or cancel it by the same ID. Two instances
 * with the same ID refer to the same notification.
 */
package com.galmebex.shakecall;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class ShakeNotification {
	public final static int NOTI_ID_TYPE_A  = 7137827;
	public final static int NOTI_ID_TYPE_B  = 7137828;
	
	Context mContext;  
    NotificationManager mNotificationManager;  													//상태바 & 알림창 관리자
    
    private int mNoti_ID;																		//상태바 & 알림창 관리 ID  
    private int mIcon;                       													//상태바 & 알림창 아이콘                    
    private String mMessage;  																	//상태바 & 알림창 & 팝업메시지(Toast) 메시지                   
   
    public ShakeNotification(Context context, int noti_ID, int icon, int message) {    
        super();
        mContext = context;  
    	mNoti_ID = noti_ID;
		mIcon = icon;
		// The message is read once from the string resource and used as both ticker and title.
		mMessage = context.getString(message);
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
  
    //알림창 삭제
    public void deleteNotification() {
    	mNotificationManager.cancel(mNoti_ID); 													//상태바 or 알림창 지우기
    }
    
    //알림창 보이기
	public void showNotification() {
		// The notification is stamped with the current time; notify with the same ID replaces any
		// notification already shown under it.
		Notification notification = new Notification(mIcon, mMessage, System.currentTimeMillis());//알람메시지(알림창)
        Intent intent = new Intent(mContext, ShakeCallActivity.class);  
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
        // Request code 0 and no flags; the new-task flag is needed because the activity may be
        // started from a non-activity context.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, 0);
        notification.setLatestEventInfo(mContext, mMessage, "", pendingIntent);  
		mNotificationManager.notify(mNoti_ID, notification);  									//알림창용 메시지 설정
	}

}
