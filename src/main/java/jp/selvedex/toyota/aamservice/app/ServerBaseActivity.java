/*
 * Gives activities SPP state queries, start and stop, and the connected device name, each
 * delegated to a static ExtDeviceServiceIF method.
 */
package jp.selvedex.toyota.aamservice.app;

import jp.selvedex.toyota.aamkit.ExtDeviceServiceIF;

public class ServerBaseActivity extends ExtBaseActivity{



    /**
     * keys 
     */
    protected static final String SP_SERVICE =  "SPP_SERVICE";
    
    @Override
    protected void onBtSettingItemClick()
    {
        super.onBtSettingItemClick();
    }
    
    @Override
    protected void exitApl()
    {
        // Disconnects from the service before running the inherited exit logic.
        ExtDeviceServiceIF.disConnectFromService(this);
        super.exitApl();
    }
    
    /**
	 *  sppの問い合わせ
     * @return sppの接続ステイタス
	 */
    protected int getSppState(){
    	// Returns the connection status as ExtDeviceServiceIF reports it, without caching.
    	return ExtDeviceServiceIF.getSppState();
       
    }
	/**
	 * stop spp
	 */
	protected void stopSpp(){
		ExtDeviceServiceIF.stopSpp();	
	}
	
	/**
	 * start spp
	 */
	protected void startSpp(){
		ExtDeviceServiceIF.startSpp();
	}
	
	protected String getSppConnectedDevice(){
		return ExtDeviceServiceIF.getSppConnectedDevice();
	}
}
