/*
 * Wraps the platform device-admin API for one admin component, built each time from the given
 * context and class. It can check whether that component is active, lock the screen through it,
 * open the system activation screen, or remove it. The activation requests only start the system
 * screen: the user's choice arrives later, through onActivityResult for enableListenerForResult
 * and not at all for enableListener.
 */
package com.galmebex.util;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.galmebex.shakecall.R;

public class ScreenControllUtils
{
    /**
     * Request code for startActivityForResult; compare it with the one delivered to
     * onActivityResult.
     */
    public static final int RESULT_ENABLE = 1;
    
    /**
     * Returns true when the screen was locked or the activation screen was launched, and false
     * only if launching it threw. A true result does not mean the device is locked.
     */
    public static boolean lockScreen(Context context, Class<?> classObject) throws NoClassDefFoundError
    {
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName componentName = new ComponentName(context, classObject);        
        boolean active = devicePolicyManager.isAdminActive(componentName);
        boolean result = false;
        if(active)
        {
            // Reached only while the component is an active admin, which lockNow requires.
            devicePolicyManager.lockNow();            
            result = true;
        }
        else
        {
            try
            {
                // Without admin rights nothing is locked now; the user is prompted and the caller
                // has to call again after granting.
                enableListener(context, classObject);
                result = true;
            }
            catch (Exception e)
            {
            }  
        }
        
        return result;
    }
    
    public static void enableListener(Context context, Class<?> classObject) throws NoClassDefFoundError
    {
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName componentName = new ComponentName(context, classObject);        
        boolean active = devicePolicyManager.isAdminActive(componentName);
        if(!active)
        {
            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, componentName);
            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, context.getString(R.string.device_admin_msg));
            // Starting an activity from a non-Activity context such as a service or receiver
            // requires a new task.
            if(!(context instanceof Activity))
            {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
    
    /**
     * Returns true if already active; otherwise launches the prompt and returns false, with the
     * outcome arriving in the activity's onActivityResult under RESULT_ENABLE.
     */
    public static boolean enableListenerForResult(Activity activity, Class<?> classObject) throws NoClassDefFoundError
    {
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager)activity.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName componentName = new ComponentName(activity, classObject);        
        boolean active = devicePolicyManager.isAdminActive(componentName);
        if(!active)
        {
            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, componentName);
            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, activity.getString(R.string.device_admin_msg));
            activity.startActivityForResult(intent, RESULT_ENABLE);
            return false;
        }
        
        return true;
    }
    
    public static boolean isAdminActive(Context context, Class<?> classObject) throws NoClassDefFoundError
    {
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName componentName = new ComponentName(context, classObject);        
        return devicePolicyManager.isAdminActive(componentName);
    }
    
    public static void disableListener(Context context, Class<?> classObject) throws NoClassDefFoundError
    {
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName componentName = new ComponentName(context, classObject);
        // Once removed, lockScreen again shows the activation prompt instead of locking.
        devicePolicyManager.removeActiveAdmin(componentName);
    }
}
