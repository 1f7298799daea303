/*
 * Entry activity for the game: it inherits the Unity host and downloader callbacks, keeps a
 * reference to itself, and can send the device identifier to Unity.
 */
package com.zenteno.pottery3D;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;
import com.zallaria.barrett.UnityPlayerActivity;

public class MainActivity  extends UnityPlayerActivity  {
	Context mContext = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        mContext=this;
    }


/**
 * Reads the telephony device id and sends it as the argument of get_imei on the Unity object
 * GameManager.
 */
public void GetImei() {
		TelephonyManager telephonyManager = ((TelephonyManager)this.getSystemService(TELEPHONY_SERVICE));
		UnityPlayer.UnitySendMessage("GameManager", "get_imei",  telephonyManager.getDeviceId());
	} 

	

}
