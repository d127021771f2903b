/*
 * Handles custom JSON push messages by reading a fixed set of fields and then acting on the type.
 * A message whose key matches the last key stored in the pushe preferences is skipped. A dialog
 * type starts DialogPushActivity, always for packageName site and otherwise only when that package
 * is not installed. A popup type opens a Telegram resolve link, and a join type opens the link
 * directly. Parse failures and missing viewer apps are logged and dropped.
 */
package com.zalrerio.apptec.treeapp.Push;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import co.ronash.pushe.PusheListenerService;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPushListener extends PusheListenerService {

    boolean installed = false;

    @Override
    public void onMessageReceived(JSONObject message, JSONObject content) {
        // An empty custom object means the push carried no custom JSON, so nothing happens.
        if (message.length() != 0) {
            //This is a custom json message
            Log.i("Pushe", "Custom json Message: " + message.toString());

            try {
                // getString throws JSONException for any missing key, so all nine fields must be
                // present even when the chosen type ignores some of them.
                String _type = message.getString("type");
                String _title = message.getString("title");
                String _description = message.getString("description");
                String _image_logo = message.getString("logo");
                String _image_banner = message.getString("banner");
                String _link = message.getString("link");
                String _packageName = message.getString("packageName");
                String _btn_text = message.getString("btn_text");
                String _key = message.getString("key");


                SharedPreferences userDetails = getApplicationContext()
                        .getSharedPreferences("pushe",
                                MODE_PRIVATE);
                // Falls back to an empty string when no key has been stored yet.
                String lastKey = userDetails.getString("key", "");

                 // The key works as a de-duplication token: the same key arriving twice in a row
                 // acts only once.
                 if (!lastKey.equals(_key))
                 {
                     SharedPreferences.Editor edit = userDetails.edit();
                     // clear wipes the whole preference file so only the newest key remains.
                     // commit writes it synchronously before any activity starts.
                     edit.clear();
                     edit.putString("key", _key);
                     edit.commit();


                     if (_type.equals("dialog"))
                     {
                         // For example, packageName site always shows the dialog, while
                         // com.example.app shows it only if that package is not installed.
                         if (_packageName.equals("site")) {
                             Intent intent = new Intent(getApplicationContext(), DialogPushActivity.class)
                                     .putExtra("title", _title)
                                     .putExtra("description", _description)
                                     .putExtra("logo", _image_logo)
                                     .putExtra("banner", _image_banner)
                                     .putExtra("link", _link)
                                     .putExtra("btn_text", _btn_text);
                             // Starting an activity from a service context requires the new-task
                             // flag.
                             intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                             startActivity(intent);
                         } else if (!appInstalledOrNot(_packageName))
                         {
                             Intent intent = new Intent(getApplicationContext(), DialogPushActivity.class)
                                     .putExtra("title", _title)
                                     .putExtra("description", _description)
                                     .putExtra("logo", _image_logo)
                                     .putExtra("banner", _image_banner)
                                     .putExtra("link", _link)
                                     .putExtra("btn_text", _btn_text);
                             intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                             startActivity(intent);
                         }
                     }else if (_type.equals("popup"))
                     {

                         Intent pop_up = new Intent(Intent.ACTION_VIEW, Uri.parse("tg://resolve?domain=" + _link));
                         pop_up.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                         startActivity(pop_up);

                     } else if (_type.equals("join"))
                     {
                         Intent join = new Intent(Intent.ACTION_VIEW,Uri.parse(_link));
                         join.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                         startActivity(join);

                     }



                 }







            } catch (JSONException e) {
                Log.e("", "Exception in parsing json", e);
            } catch (ActivityNotFoundException e) {
                // The key was committed before the start attempt, so a message with no viewer app
                // is not retried when it arrives again.
                Log.e("", "No app to view the link", e);
            }
        }
    }

    /**
     * Takes a package name. Returns true only if the package manager
     * finds it.
     */
    private boolean appInstalledOrNot(String packageName) {
        boolean app_installed = false;
        try {
            // Only whether the lookup succeeds matters: a NameNotFoundException means the package
            // is absent.
            getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed ;
    }
}
