/*
 * Shows the last news text, kept in BaseActivity.newsInfo, in a plain padded TextView.
 */
package com.lorvinor.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/** The latest news (BaseActivity.newsInfo); back returns to the home screen. */
public class NewsTickerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView news = new TextView(this);
        news.setPadding(32, 32, 32, 32);
        news.setText(newsInfo);
        setContentView(news);
    }

    @Override
    public void onBackPressed() {
        // Back starts a new HomePage rather than popping the stack, then slides it in from the
        // left and finishes this screen.
        startActivity(new Intent(this, HomePage.class));
        overridePendingTransition(com.allmodulelib.R.anim.pull_in_left, com.allmodulelib.R.anim.push_out_right);
        finish();
    }
}
