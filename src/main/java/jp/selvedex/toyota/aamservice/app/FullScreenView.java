/*
 * LinearLayout that keeps a reference to an ExtBaseService set through setService; touch events go
 * through the standard LinearLayout handling unchanged.
 */
package jp.selvedex.toyota.aamservice.app;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class FullScreenView extends LinearLayout {

	private ExtBaseService service;

	public FullScreenView(Context context) {
		super(context);
	}

	public void setService(ExtBaseService service) {
		this.service = service;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		ExtBaseService val = service;
		return super.onTouchEvent(event);
	}


}
