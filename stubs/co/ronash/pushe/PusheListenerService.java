/*
 * Stand-in for the Pushe SDK's PusheListenerService, which no registry serves. On a phone the SDK
 * starts this service when a push arrives; here whoever starts it puts the push's custom JSON in the
 * "message" extra and its notification content in the "content" extra.
 */
package co.ronash.pushe;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PusheListenerService extends Service {

    public abstract void onMessageReceived(JSONObject message, JSONObject content);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            onMessageReceived(new JSONObject(intent.getStringExtra("message")),
                    new JSONObject(intent.getStringExtra("content")));
        } catch (JSONException e) {
            Log.e("Pushe", "Push is not JSON", e);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
