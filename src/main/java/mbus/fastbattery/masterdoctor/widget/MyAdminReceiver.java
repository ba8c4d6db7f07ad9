/*
 * Device admin receiver that adds nothing to the platform base class's default handling.
 */
package mbus.fastbattery.masterdoctor.widget;

import android.app.admin.DeviceAdminReceiver;

public class MyAdminReceiver extends DeviceAdminReceiver {

    public MyAdminReceiver(){
        super();
    }

}
