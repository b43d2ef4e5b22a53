/*
 * Activity screen that lets the user start or stop the SPP Bluetooth link through
 * ExtDeviceServiceIF, showing the connected device address and a state button. On start it asks
 * the system to turn Bluetooth on if needed. It then starts SPP when the user agrees, or closes
 * itself if not. On resume it reads the current SPP state and registers itself as an
 * ISPPStatusListener, unregistering on pause, so the handle* callbacks update the views only while
 * the screen is visible. The state button's own text decides whether a click starts or stops SPP,
 * and three debug buttons take a hidden long-press sequence.
 */
package jp.selvedex.toyota.ToyotaLauncher.screen;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jp.selvedex.toyota.AppMenu.R;
import jp.selvedex.toyota.ToyotaLauncher.app.BaseActivity;
import jp.selvedex.toyota.ToyotaLauncher.app.LogCatViewer;
import jp.selvedex.toyota.ToyotaLauncher.app.ToyotaLauncherApp;
import jp.selvedex.toyota.aamkit.ExtDeviceServiceIF;
import jp.selvedex.toyota.aamkit.ISPPStatusListener;
import jp.selvedex.toyota.aamkit.common.ExtScreenHelper;

/**
 * 蓝牙控制Activity,用来控制蓝牙服务端的打开或者停止
 */
public class ServiceControl_Activity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener,ISPPStatusListener
{
	/**
	 * Request code for the enable-Bluetooth prompt, matched in onActivityResult.
	 */
	private static final int REQUEST_ENABLE_BT = 0xff03;
	/** 按钮1 */
	private Button debug1;
	/** 按钮2 */
	private Button debug2;
	/** 按钮3 */
	private Button debug3;
	/** 输出系统日志 */
	private Button showLog;
	/** 蓝牙连接状态 */
	private Button state;
	/** 蓝牙地址 */
	private TextView address;

	//bluetooth related
	private BluetoothAdapter mBluetoothAdapter;
	
	/**
	 * Counts correct steps of the long-press sequence handled in onLongClick; 0 means no progress.
	 */
	private int idebugMode = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
		((ToyotaLauncherApp)getApplicationContext()).add(this);
		setTitle(R.string.serverbtsetting);
		setContentView(R.layout.servicecontrol_activity);
	        
		initView();
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}
	
	@Override
	protected synchronized void onStart()
	{
	  super.onStart();
	  
	  // When Bluetooth is off the system prompt is shown, and SPP is only started later in
	  // onActivityResult if the user accepts.
	  if (!mBluetoothAdapter.isEnabled())
	  {
		    Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		    startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
	  }
	}
	
	@Override
	protected synchronized void onResume()
	{
		// The views are filled from the current SPP state before the listener is registered, so
		// any callback after registration overwrites this snapshot.
		initBTInfo();
		super.onResume();
		ExtDeviceServiceIF.registerSPPListener(this);
	}
	
	protected void onPause() {
		// Pairs with the registration in onResume, so no callback touches the views while the
		// screen is paused.
		ExtDeviceServiceIF.unregisterSPPListener(this);
		super.onPause();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
    	super.onActivityResult(requestCode, resultCode, data);
    	if (requestCode == REQUEST_ENABLE_BT)
    	{
	        if (resultCode == RESULT_OK)
	        {
	            ExtDeviceServiceIF.startSpp();//start spp connection
	        }else
	        {
	            // Declining to turn Bluetooth on closes the screen instead of leaving it open with
	            // Bluetooth off.
	            finish();
	        }
    	}
	}
	
	private void initView()
	{
		findViewById(R.id.bt_connect_target).setClickable(false);
		address = (TextView) findViewById(R.id.bt_connect_target_address);
		state = (Button)findViewById(R.id.bt_connect_state);
		state.setOnClickListener(this);
		
		debug1 = (Button)findViewById(R.id.button1);
		debug1.setOnLongClickListener(this);
		
		debug2 = (Button)findViewById(R.id.button2);
		debug2.setOnLongClickListener(this);
		
		debug3 = (Button)findViewById(R.id.button3);
		debug3.setOnLongClickListener(this);
		
		idebugMode = 0;
		showLog = (Button)findViewById(R.id.buttonShowLog);
		showLog.setOnClickListener(this);
	}
	
	private void initBTInfo()
	{
		// The address is only filled in when the state code is 0xff03; for any other code the
		// address view keeps its current text.
		int connectstatus =  ExtDeviceServiceIF.getSppState();
		boolean isAvailable = (connectstatus == 0xff03);
		if (isAvailable){
			String connectedDeviceAddress = ExtDeviceServiceIF.getSppConnectedDevice();
			if(connectedDeviceAddress == null)
			{
				address.setText(R.string.empty);
			}else
			{
				address.setText(connectedDeviceAddress);
			}
		}
		 
		// For codes 0xff04 or 0xff00 the button shows the available string; for any other code it
		// shows the unavailable string, which onClick treats as a request to stop.
		isAvailable = !( connectstatus == 0xff04 || connectstatus == 0xff00);
		
		state.setText(isAvailable?R.string.unavailable : R.string.available);
	}
	
	@Override
	public void onClick(View v) {
		
		if (v == state)
		{
			CharSequence strState = state.getText();
			// The button text is the toggle state. The available text starts SPP and switches to
			// the changing text only if startSpp returns true. The unavailable text stops SPP and
			// resets to available. The changing text matches neither, so clicks do nothing until a
			// callback changes it.
			if(getResources().getString(R.string.available).contentEquals(strState))
			{
				if(ExtDeviceServiceIF.startSpp())
				{
					state.setText(R.string.changing);
				}
			}else if(getResources().getString(R.string.unavailable).contentEquals(strState))
			{
				ExtDeviceServiceIF.stopSpp();
				state.setText(R.string.available);
			}
			state.invalidate();
		}else if(showLog == v)
		{
			Intent intent = new Intent();
			intent.setClass(this, LogCatViewer.class);
			startActivity(intent);
		}
	}

	@Override
	public boolean onLongClick(View v) {
		
		// Debug mode is turned on only by long-pressing button3, then button1, then button2: the
		// mode goes 0 to 1 to 2, and button2 at 2 calls AppSettingPrefenrence.setDebugMode(true);
		// any out-of-order press resets it to 0.
		if(v == debug1)
		{
			if(idebugMode == 1)
			{
				idebugMode++;
			}else
			{
				idebugMode = 0;
			}
		}else if(v == debug2)
		{
			if(idebugMode == 2)
			{
				AppSettingPrefenrence.setDebugMode(true);
			}
			idebugMode = 0;
		}else if(v == debug3)
		{
			if(idebugMode == 0)
			{
				idebugMode++;
			}else
			{
				idebugMode = 0;
			}
		}
		return true;
	}
	@Override
	public void handleConnected() {
		ExtScreenHelper.ExtLog_Debug(getClass().getSimpleName() + "\thandleConnected");
		
		// The address is read on the calling thread and only the view update is posted to the main
		// looper, because views must be changed on the UI thread.
		String connectedDeviceAddress = ExtDeviceServiceIF.getSppConnectedDevice();
		final String textContent = (connectedDeviceAddress == null) ? getString(R.string.empty): connectedDeviceAddress;
		
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			
			@Override
			public void run() {
				address.setText(textContent);
				address.invalidate();
			}
		});
	}
	@Override
	public void handleAccept() {
		ExtScreenHelper.ExtLog_Debug(getClass().getSimpleName() + "\thandleAccept");
		
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			
			@Override
			public void run() {
				// After an accept the button shows the unavailable text, so the next click stops
				// SPP.
				state.setText(R.string.unavailable);
				state.invalidate();
			}
		});
	}
	@Override
	public void handleReset() {
		ExtScreenHelper.ExtLog_Debug(getClass().getSimpleName() + "\thandleReset");
		
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// A reset clears the address and returns the button to the available text, so the
				// next click starts SPP again.
				address.setText(R.string.empty);
				state.setText(R.string.available);
				address.invalidate();
				state.invalidate();
			}
		});
	}
	@Override
	public void handleException() {
		ExtScreenHelper.ExtLog_Debug(getClass().getSimpleName() + "\thandleException");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			
			@Override
			public void run() {
				// Unlike handleReset, this leaves the button text unchanged.
				address.setText(R.string.empty);
				address.invalidate();
			}
		});
	}
	@Override
	public void handleConnecting() {
		ExtScreenHelper.ExtLog_Debug(getClass().getSimpleName() + "\thandleConnecting");
		
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			
			@Override
			public void run() {
				// As in handleException, only the address is cleared; the button keeps its text.
				address.setText(R.string.empty);				
				address.invalidate();
			}
		});
	}
	
	@Override
    protected void onDestroy() {
         ((ToyotaLauncherApp)getApplicationContext()).remove(this);
         super.onDestroy();
    }

}
