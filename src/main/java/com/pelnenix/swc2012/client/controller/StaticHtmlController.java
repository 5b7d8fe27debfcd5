package com.pelnenix.swc2012.client.controller;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.pelnenix.swc2012.R;
import com.pelnenix.swc2012.client.helper.FileCacheHelper;

import java.io.IOException;

public class StaticHtmlController extends FragmentActivity {

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.about_view);
		
		Bundle extras = this.getIntent().getExtras();
		
		String templateFilename = null;
		
		if(extras != null){
			templateFilename = extras.getString("templatePath");
		}
		
		WebView wv = (WebView) findViewById(R.id.wv1);
		
		String fullFileName = null;
		// An IOException or missing extras leaves fullFileName null, and then the WebView loads
		// nothing.
		try {
			fullFileName = FileCacheHelper.getInstance().synchronouslyFetchRemoteFileToLocal(templateFilename);
		} catch (IOException e) {
			
		}
		
		
		if(fullFileName != null){
			fullFileName = "file://" + fullFileName;
			wv.loadUrl(fullFileName);
		}
	}

}
