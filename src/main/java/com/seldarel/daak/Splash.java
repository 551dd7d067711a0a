/*
 * Shows the splash layout and makes sure the bundled database exists. After a three-second pause
 * it opens Home for a logged-in user, or Login otherwise, and then closes itself.
 */
package com.seldarel.daak;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.seldarel.daak.common.App;
import com.seldarel.daak.common.dbCopy;
import com.seldarel.daak.user.Login;

import java.io.IOException;

public class Splash extends Activity{

	String CLASS_TAG ;
	Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		
		CLASS_TAG = getClass().getSimpleName() + " ## ";
		context = getApplicationContext();
		
		dbCopy mydb = new dbCopy(this);
		// An IOException from createDataBase is treated as the database already being present and
		// is only logged.
		try {
			mydb.createDataBase();
		} catch (IOException e1) {
			Log.d("myLog","DataBase Exists");
		}
		
		Thread timer = new Thread(){
			@Override
			public void run() {
				try {
					sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally{
					App app = new App();
					if(app.isUserLoggedIn(context))
						startActivity(new Intent(Splash.this, Home.class));
					else
						startActivity(new Intent(Splash.this, Login.class));
					overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
					finish();
				}
				super.run();
			}
		};
		timer.start();
	}

	
}
