package jp.selvedex.toyota.aamkit;

import jp.selvedex.toyota.aamservice.bt.BtHandler;

/**
 * The SPP link state callbacks that ExtDeviceServiceIF hands on: the same five handle* methods as
 * the service's BtHandler.BTListener.
 */
public interface ISPPStatusListener extends BtHandler.BTListener {
}
