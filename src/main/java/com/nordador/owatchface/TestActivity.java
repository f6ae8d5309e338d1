/*
 * Sets up a test screen from one layout and defines a click handler that first clears the two text
 * views. For the view whose id is first, the handler takes the Instagram session, builds an
 * InstagramApp on this activity and calls getData with 0 and a listener whose OnComplete ignores
 * the returned list.
 */
package com.nordador.owatchface;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nordador.owatchface.data.SocialData;
import com.nordador.owatchface.extenal.instagram.InstagramApp;
import com.nordador.owatchface.extenal.instagram.InstagramSession;
import com.nordador.owatchface.manager.SocialManager;

import java.util.ArrayList;

public class TestActivity extends AppCompatActivity{

    SocialManager socialManager;
    Button first,second;
    TextView top,body;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_2);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            top.setText("");
            body.setText("");

            // Only the first button is handled; any other view only gets both texts cleared.
            if(v.getId() == R.id.first){
                InstagramSession instagramsession = InstagramSession.getInstance(TestActivity.this);

                InstagramApp mApp = new InstagramApp(TestActivity.this);

                mApp.getData(new SocialManager.OnCompleteListener() {
                    @Override
                    public void OnComplete(ArrayList<SocialData> datas) {
                    }
                }, 0);
            }

        }
    };

}
