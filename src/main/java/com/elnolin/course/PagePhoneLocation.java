/*
 * Shows the page_phone_location layout under the shared header; it hides the header's more-info
 * button, sets the title text and lets the back button finish the activity.
 */
package com.elnolin.course;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class PagePhoneLocation extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_phone_location);
        findViewById(R.id.header_more_info).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.header_middle_text)).setText("号码归属地");
        findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
