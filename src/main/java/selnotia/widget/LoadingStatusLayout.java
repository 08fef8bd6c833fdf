/*
 * A status strip with three states from the loading_status layout: a loading view, an error result
 * with message text and a refresh button, and a read-more button. Each show method sets all three
 * views so that only its own is visible. hideAll hides every one and runs at construction. Callers
 * attach the refresh and read-more click handlers.
 */
package selnotia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import selnotia.imgtop.R;

public class LoadingStatusLayout extends LinearLayout {
	
	public static String logTag="LoadingStatusLayout-TAG";
	
	Context context=null;
	
	View loadingView=null;
	TextView loadText=null;
	
	View resultView=null;
	TextView retInfo=null;
	View refreshButton=null;
	
	TextView readMoreButton=null;
	
	public LoadingStatusLayout(Context context) { 
		super(context); 
		init(context);
	} 
	
	public LoadingStatusLayout(Context context,AttributeSet attrs) { 
		super(context, attrs); 
		init(context);
	} 
	
	void init(Context context){
		this.context = context;
		
		LayoutInflater.from(context).inflate(R.layout.loading_status, this,true);
		
		loadingView=findViewById(R.id.loading);
		loadText=(TextView)findViewById(R.id.loadText);
		
		resultView=findViewById(R.id.load_result);
		retInfo=(TextView)findViewById(R.id.ret_info);
		refreshButton=findViewById(R.id.refresh);
		
		readMoreButton=(TextView)findViewById(R.id.read_more_btn);
		
		hideAll();
	}
	
	public void showLoading(){
		loadingView.setVisibility(View.VISIBLE);
		resultView.setVisibility(View.GONE);
		readMoreButton.setVisibility(View.GONE);
	}
	
	public void showError(String info){
		loadingView.setVisibility(View.GONE);
		resultView.setVisibility(View.VISIBLE);
		readMoreButton.setVisibility(View.GONE);
		
		// A null message is shown as empty text instead of being passed to setText.
		if(info==null)info="";
		retInfo.setText(info);
	}
	
	public void showReadMore(){
		loadingView.setVisibility(View.GONE);
		resultView.setVisibility(View.GONE);
		readMoreButton.setVisibility(View.VISIBLE);		
	}
	
	public void hideAll(){
		loadingView.setVisibility(View.GONE);
		resultView.setVisibility(View.GONE);
		readMoreButton.setVisibility(View.GONE);
	}
	
	public void setRefreshListener(OnClickListener l){
		refreshButton.setOnClickListener(l);
	}
	
	public void setLoadingMoreListener(OnClickListener l){
		readMoreButton.setOnClickListener(l);
	}
}
