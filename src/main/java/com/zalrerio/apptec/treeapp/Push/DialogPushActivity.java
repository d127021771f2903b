/*
 * Shows a full-screen dialog built from the extras of the starting intent. It has a title, a
 * scrolling description, a logo and a banner loaded by Picasso, and a button that opens the
 * payload link. The extras must carry title, description, logo, banner, link and btn_text. The
 * close button ends the activity, while the back key does nothing.
 */
package com.zalrerio.apptec.treeapp.Push;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrerio.apptec.treeapp.R;
import com.squareup.picasso.Picasso;

public class DialogPushActivity extends Activity {
    private Typeface yekan;
    private Typeface titr;

    TextView _title;
    TextView _description;
    TextView _top;
    ImageView _logo;
    ImageView _banner;
    Button _btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);

        _top = findViewById(R.id.tv_dialog_top);
        _title = findViewById(R.id.tv_dialog_title);
        _description = findViewById(R.id.tv_dialog_description);
        _logo = findViewById(R.id.im_dialog_logo);
        _banner = findViewById(R.id.im_dialog_banner);
        _btn = findViewById(R.id.btn_dialog_download);


        // Both fonts are read from assets on each creation: yekan is used for the body text and
        // button, and titr for the title.
        yekan = Typeface.createFromAsset(getAssets(), "fonts/yekan.ttf");
        titr = Typeface.createFromAsset(getAssets(), "fonts/titr.ttf");
        _top.setTypeface(yekan);
        _description.setTypeface(yekan);
        _btn.setTypeface(yekan);
        _title.setTypeface(titr);

        Button btn_back = findViewById(R.id.btn_dialog_close);

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
         finish();
            }
        });

        // getExtras returns null when the intent carried no extras, so the activity depends on its
        // starter supplying them.
        Bundle b = getIntent().getExtras();
        final  String title =  b.getString("title");
        final String description = b.getString("description");
        final String logo = b.getString("logo");
        final String banner = b.getString("banner");
        final String link = b.getString("link");
        String btn_text = b.getString("btn_text");


        _title.setText(title);
        _description.setText(description);
        // Lets long descriptions scroll inside the view instead of stretching the dialog.
        _description.setMovementMethod(new ScrollingMovementMethod());
        _btn.setText(btn_text);

        // Uri.parse throws on a null string, so logo and banner must both be present.
        Picasso.with(getApplicationContext()).load(Uri.parse(logo)).into(_logo);
        Picasso.with(getApplicationContext()).load(Uri.parse(banner)).into(_banner);



        _btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    try {
                        // Once the viewer starts, the activity finishes and the whole process
                        // exits. If no app handles the link, the exception is only printed and the
                        // dialog stays open.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                         finish();
                        System.exit(0);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();

                    }



            }
        });


    }
    @Override
    public void onBackPressed() {
        // Ignores the back key, so the dialog closes only through its close button or a successful
        // download tap.
        return;
    }


}
