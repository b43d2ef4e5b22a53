/*
 * Shows one calendar day: onCreate picks a layout from the screen-resolution setting and sets a
 * scale flag, and onResume, the arrow buttons, their repeat listeners and the Today menu item each
 * rebuild the screen through updateViewMult. Each rebuild resolves the current day to midnight
 * millis, loads its events, fills the all-day strip, and draws hour and half-hour lines in a
 * scrollable area. It then lays timed events out in side-by-side columns by how they overlap, and
 * scrolls to the current time or the first event. State is shared through the calInfo singleton,
 * which holds the displayed and actual dates, the day's events and the chosen event. Each event
 * button carries its index into that event list, and a tap stores it and opens EventActivity.
 */
package jp.selvedex.toyota.calender;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.selvedex.toyota.AppMenu.R;
import jp.selvedex.toyota.ToyotaLauncher.app.BaseActivity;
import jp.selvedex.toyota.ToyotaLauncher.app.RequiredListener;
import jp.selvedex.toyota.ToyotaLauncher.app.ToyotaLauncherApp;
import jp.selvedex.toyota.ToyotaLauncher.common.DensityUtil;
import jp.selvedex.toyota.ToyotaLauncher.common.ScreenInfo;
import jp.selvedex.toyota.ToyotaLauncher.debug.App_Debug_MainMenu;
import jp.selvedex.toyota.ToyotaLauncher.screen.GateWayConnect;
import jp.selvedex.toyota.aamkit.ToyotaAdvancedAppModeKit;
import jp.selvedex.toyota.aamkit.ToyotaExtDeviceSpecInfo;
import jp.selvedex.toyota.common.RepeatingButton;

public class Day extends BaseActivity {
	/**
	 * Id of the single options-menu item; onOptionsItemSelected compares against it.
	 */
	private static final int TODAY_ITEM = Menu.FIRST;
	private LayoutInflater inflater;
	private TextView title;
	/**
	 * Scale selectors set once in onCreate: flag_1280 gives a multiplier of 1.5, flag_1920 gives
	 * 2.7, and neither gives DensityUtil.dip2px(0.75). Every rebuild tests flag_1280 first.
	 */
	private boolean flag_1280 =false;
	private boolean flag_1920 =false;
	/**
	 * Singleton shared with the event screen: it holds the displayed date, the actual date, the
	 * day's event list and the selected event number.
	 */
	CalenderInfomation calInfo = CalenderInfomation.access();
	/**
	 * Set by the first event tap so further taps start no more EventActivity instances; onResume
	 * clears it, so buttons work again on return.
	 */
	private boolean mIsBtnClicked =false;
	
	/**
	 * Timed (not all-day) events of the displayed day, refilled on every rebuild. findEventIndex
	 * returns positions in this list, while each element's number is its index in calInfo's day
	 * list.
	 */
	private ArrayList<NormalEvent> nList = new ArrayList<NormalEvent>();
	
	/**
	 * Collects the nList positions of events whose interval (start, end] holds st; start is
	 * excluded and end included. For an event from 09:00 to 10:00, the 09:00 minute does not match
	 * and 10:00 does. Returns null rather than an empty list, so callers test for null.
	 */
	private ArrayList<Integer> findEventIndex(long st) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		for(int i = 0; i < nList.size(); i++){
			long start = nList.get(i).getStart();
			long end = nList.get(i).getEnd();
			if(st > start && st <= end) {
				list.add(i);
			}
		}
		if(list.size() > 0) return list;
		else return null;
	}
	
	/**
	 * Undoes the registration with the application made in onCreate.
	 */
	@Override
	protected void onDestroy(){
		((ToyotaLauncherApp) this.getApplicationContext()).remove(this);
		super.onDestroy();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		((ToyotaLauncherApp) this.getApplicationContext()).add(this);
		
	    // The density matters only for the 1280x720 and 1184x720 layouts, where exactly 320 dpi
	    // selects the 1.5 multiplier.
	    DisplayMetrics dm = new DisplayMetrics();  
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    int densityDPI = dm.densityDpi;
		
		
		// Codes 3 and 4 get the 720-high layouts, 2 gets the 960 layout with the default scale, 5
		// and 6 share the 1920x1080 layout and set flag_1920, and any other value gets the
		// 2560x1440 layout. Each layout must supply the view ids looked up below.
		switch (ScreenInfo.SCREEN_RESOULUTION) {
		case 3:
			setContentView(R.layout.calendar_day_1280x720);
			if (densityDPI == 320){
				flag_1280= true;
			};
			break;

		case 4:
			setContentView(R.layout.calendar_day_1184x720);
			if (densityDPI == 320){
				flag_1280= true;
			};
			break;
		case 2:
			setContentView(R.layout.calendar_day960);
			break;
		case 5:
		case 6:
			setContentView(R.layout.calendar_day1920x1080);	
			flag_1920 =true;
			break;
		default:
			setContentView(R.layout.calendar_day_2560x1440);
			break;
		}

		// Each arrow steps one day on a plain click, and through its RepeatListener keeps stepping
		// while held; 500 is handed to RepeatingButton as the repeat interval argument.
		BackwardLongListener bll = new BackwardLongListener();
		RepeatingButton calender_backward_button = (RepeatingButton) findViewById(R.id.calender_backward_button);
		calender_backward_button.setOnClickListener(calender_backward_button_listener);
		calender_backward_button.setRepeatListener(bll, 500);		
		
		ForwardLongListener fll = new ForwardLongListener();
		RepeatingButton calender_forward_button = (RepeatingButton) findViewById(R.id.calender_forward_button);
		calender_forward_button.setOnClickListener(calender_forward_button_listener);
		calender_forward_button.setRepeatListener(fll, 500);

	}

	/**
	 * Clears the tap guard and rebuilds the view, so date or event changes made elsewhere show on
	 * return. The gateway check runs after the rebuild. When it is not a third-party build, the
	 * debug home flag is off, device info exists with connected mode 0 and advanced mode is off,
	 * it opens GateWayConnect with CLEAR_TOP and finishes.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mIsBtnClicked =false;
		if(flag_1280){
			updateViewMult(1.5);
		}else if (flag_1920){
			updateViewMult(2.7);
		}else{
			updateViewMult(DensityUtil.dip2px(this, 0.75f));
		}

		if (!getApplicationContext().getResources().getBoolean(R.bool.isForThirdParty) && !App_Debug_MainMenu.isToLauncherHome()) {
			ToyotaExtDeviceSpecInfo mDeviceSpecinfo = RequiredListener.getmDeviceSpecinfo();
			if (mDeviceSpecinfo != null && mDeviceSpecinfo.getConnectedMode() == 0 
					&& !ToyotaAdvancedAppModeKit.tIsToyotaAdvancedAppMode()) {
				Intent startGateWay = new Intent();
				startGateWay.setClass(this, GateWayConnect.class);	
				startGateWay.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(startGateWay);
				finish();
				return;
			}
		}
	}
	
	/**
	 * Rebuilds the whole day view, with mult scaling a 1440-pixel base day (60 px per hour, 1 px
	 * per minute). For example, mult 1.5 gives 2160 px, 90 px per hour and 1.5 px per minute.
	 */
	private void updateViewMult(double mult) {
		
		// Truncated to int, so the multiplier 2.7 gives 3888 and 1.5 gives 2160.
		int contentHeight = (int)(1440 * mult); 
		final int SCROLL_MARGIN_BOTTOM = 30;
		
		final RelativeLayout el = (RelativeLayout) findViewById(R.id.relativeLayout_event);
		// Old content is dropped first, and setDay then reloads calInfo's events for the displayed
		// date; every count below depends on that reload.
		el.removeAllViews();
		setDay();
		
		ScrollView sv = new ScrollView(this);
		// The extra 30 px below the day height leaves room for the 24:00 line, which sits 16 px
		// lower and carries a 16 px bottom margin.
		RelativeLayout.LayoutParams svParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, contentHeight + SCROLL_MARGIN_BOTTOM);
	
		final RelativeLayout contentRL = new RelativeLayout(this);
		contentRL.setLayoutParams(svParams);
		sv.addView(contentRL);
		final EventListener eListener = new EventListener();
		
		int eventCount = calInfo.getDayEventCount();
		int i;
		for (i = 0; i < eventCount; i++) {
			if (calInfo.getDayEvent(i).getAllday() != true) {
				break;
			}

		}
		
		TextView title = (TextView) findViewById(R.id.textView1);
		title.setTextColor(Color.WHITE);
		title.setSingleLine(true);
		title.setEllipsize(TextUtils.TruncateAt.END);
		LinearLayout linearlayout = (LinearLayout) findViewById(R.id.linearLayout3);
		linearlayout.removeAllViews();
		
		eventCount = calInfo.getDayEventCount();
		int alldayeventcount = 0;
		// Counts the all-day events. With none, a black placeholder 56*mult high stands in the
		// strip.
		for (i = 0; i < eventCount; i++) {
			if (calInfo.getDayEvent(i).getAllday() == true) {
				alldayeventcount++;

			}
		}
		if (alldayeventcount == 0) {
			LinearLayout.LayoutParams Param = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, (int)(56 * mult));
			Button btn = new Button(this);
			btn.setLayoutParams(Param);
			btn.setBackgroundColor(Color.BLACK);
			linearlayout.addView(btn);
		} else {
			eventCount = calInfo.getDayEventCount();
			int count = 0;
			for (i = 0; i < eventCount; i++) {
				if (calInfo.getDayEvent(i).getAllday() == true) {
					count++;
					inflater = LayoutInflater.from(this);
					final View alldayview = new View(this);
					
					View myview;
					// Resolution codes 5 and 6 take the 1920 all-day row layout; all others take
					// the 2560x1440 one.
					if (ScreenInfo.SCREEN_RESOULUTION != 6 && ScreenInfo.SCREEN_RESOULUTION != 5){
					myview = inflater.inflate(
							R.layout.calendar_allday_event_button_2560_1440,
							null);
					}else{
						myview = inflater.inflate(
								R.layout.calendar_allday_event_button1920,
								null);
					}

					Button btn = (Button) myview.findViewById(R.id.button);
					TextView tv = (TextView) myview.findViewById(android.support.v4.R.id.text);
					String eventTitle = calInfo.getDayEvent(i).getTitle();
					String eventlocate = calInfo.getDayEvent(i).getLocation();
					int height, mrt = 1, mrb = 1;
					String htmlText = "";
					// More than three all-day events share 120 units, so five events get 24 each;
					// up to three get 40 each. The value is then scaled by mult.
					if (alldayeventcount > 3) {
						height = 120 / alldayeventcount;
					} else {
						height = 40;
					}

					LinearLayout.LayoutParams Param = new LinearLayout.LayoutParams(
							LayoutParams.FILL_PARENT, (int)(height *mult));
					
					// Extra top margin for the first all-day event, extra bottom margin for the last
					if (count == 1) {
						mrt = 9;
					}
					
					if (count == alldayeventcount) {
						mrb = 7;
					}

					if (eventTitle != null) {
						htmlText = "<em>" + calInfo.getDayEvent(i).getTitle()
								+ "</em>";
					}

					if (eventlocate != null) {
						htmlText += "&nbsp;";
						htmlText += "&nbsp;";
						htmlText += calInfo.getDayEvent(i).getLocation();
					}
					
					// With more than two all-day events, rows are too thin for text, so only the
					// coloured bars remain.
					if (alldayeventcount > 2) {
						htmlText = "";
					}
					
					// The 1920 layout indents rows by 53 px; all layouts keep a 20 px right
					// margin.
					if(flag_1920){
						final int leftMergin =(int)(53);
						Param.setMargins(leftMergin, mrt, 20, mrb);
					}else{
						final int leftMergin =0;
						Param.setMargins(leftMergin, mrt, 20, mrb);
					}				
					
					
					tv.setMaxLines(1);
					tv.setTextSize(13);
					tv.setGravity(Gravity.LEFT);
				
					tv.setText(Html
							.fromHtml(htmlText));
					tv.setTextColor(0xccffffff);
					ShapeDrawable de = getShape();
					de.getPaint().setColor(calInfo.getDayEvent(i).getColor());
					// Alpha 200 of 255 keeps the event colour slightly translucent on the black
					// background.
					de.getPaint().setAlpha(200);
					btn.setBackgroundDrawable(de);
					
					int scrwidth = getWindowManager().getDefaultDisplay()
							.getWidth();

					myview.setLayoutParams(Param);
					// The tag is the index into calInfo's day event list, which EventListener
					// passes to setEventNumber.
					btn.setTag(i);
					btn.setOnClickListener(eListener);

					linearlayout.addView(myview);
				}
			}

		}
		
		
		InternalSelectionView iv = new InternalSelectionView(this, 25);
		RelativeLayout.LayoutParams dParam = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, contentHeight);
		dParam.setMargins(0, 10, 0, 10);
		iv.setLayoutParams(dParam);

		calInfo.getCurrentDayEventList();

		// Left edge of every grid line and event block. The hour number sits at 32*mult and the
		// AM/PM label at 62*mult to its left.
		final int lineStartX = (int)(114 * mult);
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();
		// The larger screen side is used as the width, so lines span the landscape width even if
		// the display reports portrait.
		if (width <= height) {
			width = height;
		}

		eventCount = calInfo.getDayEventCount();
		String timezone;
		// bottomHeight is the same 16 px offset that each line gets through lineTop + 16, so event
		// tops line up with their hour line.
		int lineTop = 0, bottomHeight= 16 ;
		// Draws 25 labelled hour lines, 0 through 24. In 24-hour mode the last one reads 0. In
		// 12-hour mode j from 12 becomes j % 12 with PM, j 24 is forced back to AM, and hour 0
		// reads 12.
		for (int j = 0; j <= 24; j++) {
			TextView etv;
			int hour;
			if (DateFormat.is24HourFormat(this)) {
				timezone = "";
				if (j == 24) {
					hour = 0;
				} else {
					hour = j;
				}
			} else {
				timezone = "AM";
				if (j >= 12) {
					timezone = "PM";
					hour = j % 12;
				} else {
					hour = j;
				}

				if (j == 24) {
					timezone = "AM";
				}
				if (hour == 0) {
					hour = 12;
				}
			}
			String time;
			// Only the hour number goes in this view; the AM/PM text goes in atv, which is blank
			// in 24-hour mode.
			time = "" + hour;

			etv = new TextView(this);
			etv.setText(time);
			etv.setTextColor(Color.WHITE);
			etv.setGravity(Gravity.RIGHT);
			etv.setTextSize(15);
			RelativeLayout.LayoutParams etvParam = new RelativeLayout.LayoutParams(
					(int)(26 * mult), (int)(26 * mult));
			etvParam.setMargins((int)(32 * mult), lineTop, 0, 0);

			etv.setLayoutParams(etvParam);
			
			final TextView atv = new TextView(this);
			atv.setText(timezone);
			atv.setGravity(Gravity.RIGHT);
			atv.setTextSize(15);
			RelativeLayout.LayoutParams atvParam = new RelativeLayout.LayoutParams(
					(int)(38 * mult), (int)(22 * mult));
			atvParam.setMargins((int)(62 * mult), lineTop, 0, 0);
			atv.setLayoutParams(atvParam);
			
			Button btn = new Button(this);
			
			RelativeLayout.LayoutParams Param = new RelativeLayout.LayoutParams(
					width - lineStartX, 2);
			// Only the 24:00 line gets a bottom margin, which extends the content below the last
			// line.
			if(j == 24){
				Param.setMargins(lineStartX, lineTop + 16, 0, 16);
			}else{
				Param.setMargins(lineStartX, lineTop + 16, 0, 0);
			}
			btn.setLayoutParams(Param);
			btn.setBackgroundResource(R.drawable.actual_line_3);
			
			contentRL.addView(atv);
			contentRL.addView(etv);
			contentRL.addView(btn);

			// Lines advance by the integer contentHeight / 24, for example 90 px at mult 1.5.
			// Event positions use the unrounded per-minute scale instead.
			lineTop += (contentHeight / 24);
		}

		// show dotted line

		lineTop = (int)(30 * mult);
		// Half-hour lines: they start at 30*mult, half the 60*mult hour spacing, so at mult 1.5
		// they fall at 45, 135 and so on, each also shifted 16 px.
		for (int j = 0; j <= 23; j++) {

			Button btn = new Button(this);

			RelativeLayout.LayoutParams Param = new RelativeLayout.LayoutParams(
					width - lineStartX, 2);
			Param.setMargins(lineStartX, lineTop + 16, 0, 0);
			btn.setLayoutParams(Param);
			btn.setBackgroundResource(R.drawable.dotted_line);
			contentRL.addView(btn);

			lineTop += (contentHeight / 24);

		}

		// Cleared because this method runs on every day change. number keeps the calInfo index, so
		// a tap still opens the right event after filtering out all-day ones.
		nList.clear();
		/* Store event info to list nList */
		for(i = 0; i < eventCount; i++) {			
			if(calInfo.getDayEvent(i).getAllday() != true) {
				NormalEvent n = new NormalEvent();
				n.setNumber(i);
				n.setStart(calInfo.getDayEvent(i).getDtStart());
				n.setEnd(calInfo.getDayEvent(i).getDtEnd());
				n.setTitle(calInfo.getDayEvent(i).getTitle());
				n.setLocation(calInfo.getDayEvent(i).getLocation());
				n.setColor(calInfo.getDayEvent(i).getColor());
				nList.add(n);			
			}
		}
		
		/* Calculate column count of each event */
		long start = calInfo.getCurrentDayMillis();
		// 86,400,000 ms is 24 hours, so the sweep and the clipping below cover exactly one 24-hour
		// span from midnight.
		long end = start + 86400000;
		// Sweeps the day in 1440 one-minute steps. Wherever more events overlap than any of them
		// already counts, they all take that overlap as their column count. For example, with A
		// 9:00–11:00, B 10:00–12:00 and C 10:30–11:30, at 10:31 three overlap, so each gets 3.
		for (long j = start; j < end; j += 60000) {
			ArrayList<Integer> tmpList = new ArrayList<Integer>();
			tmpList = findEventIndex(j);
			if (tmpList != null) {
				int thisColumnCount = tmpList.size();
				int maxColumnCount = 0;
				for (int k = 0;k < tmpList.size(); k++) {
					int index = tmpList.get(k);
					int index_columnCount = nList.get(index).getColumnCount();
					if (index_columnCount > maxColumnCount) {
						maxColumnCount = index_columnCount;
					}
				}
				if (thisColumnCount > maxColumnCount) {
					for (int k = 0;k < tmpList.size(); k++) {
						nList.get(tmpList.get(k)).setColumnCount(thisColumnCount);
					}
				}
			}
		}
		
		/* Make sure each event within one same group have same number of column */
		for (long j = start; j < end; j += 60000) {
			ArrayList<Integer> tmpList = new ArrayList<Integer>();
			tmpList = findEventIndex(j);
			if (tmpList != null) {
				int maxColumnCount = 0;
				for (int k = 0; k < tmpList.size(); k++) {
					int index = tmpList.get(k);
					int index_columnCount = nList.get(index).getColumnCount();
					if (index_columnCount > maxColumnCount) {
						maxColumnCount = index_columnCount;
					}
				}
				for (int k = 0;k < tmpList.size(); k++) {
					nList.get(tmpList.get(k)).setColumnCount(maxColumnCount);
				}
			}
		}		
		
		// yoffset keeps the Y of the first nList entry, which is the scroll target on days other
		// than today.
		int yoffset = 0;
		// Rectangles of the blocks placed so far; they decide which column a later overlapping
		// event takes.
		EventAreaList areaList = new EventAreaList();
		/* Draw event on screen */
		for(i = 0; i < nList.size(); i++) {          
        	
            inflater = LayoutInflater.from(this);
            final View myview1 = new View(this);

            View myview;

            myview = inflater.inflate(R.layout.calendar_event_button,null);          
          
            Button btnEs = (Button)myview.findViewById(R.id.button);
          
            TextView tve = (TextView)myview.findViewById(android.support.v4.R.id.text);
            final String name = nList.get(i).getTitle();
            final String location = nList.get(i).getLocation();
            start = nList.get(i).getStart();
            end = nList.get(i).getEnd();
            
            // Events running past either midnight are clipped, so they fill the grid from its top
            // or to its bottom.
            if (start < calInfo.getCurrentDayMillis()){
        		start = calInfo.getCurrentDayMillis();
        	}
        	if (end > calInfo.getCurrentDayMillis() + 86400000) {
        		end = calInfo.getCurrentDayMillis() + 86400000;
        	}
        	
        	// Pixels per minute: contentHeight / 24 / 60, for example 2160 gives 1.5.
        	double Ymulti = ((contentHeight / 24.00) / 60.00);         
            
            // Seconds are dropped by the integer division to whole minutes. The 16 px offset lines
            // events up with the hour lines, which are drawn at lineTop + 16. Example at 1.5 px/min:
            // an event starting at 09:30 is 570 minutes in, so Y = 855 + 16 = 871.
            final long Y = (long)(Ymulti * ((start - calInfo.getCurrentDayMillis()) / 1000 / 60) + bottomHeight);
            // Height is the end position minus the start position, so both ends round the same
            // way. For 09:30–10:15 at 1.5, the end is 615 min → 922.5 + 16 = 938 (truncated), and
            // 938 − 871 = 67 px.
            final long Height = (long)(Ymulti * ((end - calInfo.getCurrentDayMillis()) / 1000 / 60) + bottomHeight) - Y;
            
            if (i == 0) {
            	yoffset = (int) Y;
            }
              
            
            // Column width is the grid width split by the event's column count. With a 1280 px
            // width, lineStartX 171 and 3 columns, that is 1109 / 3 = 369 px. getColumnCount is at
            // least 1, so this never divides by zero.
            int Width = (width - lineStartX)/ nList.get(i).getColumnCount();
            // Find the first column at this Y that is not yet occupied
            int num = 0;
            int X = 0;
            // Probes X = 0, Width, 2·Width… and tests only the block's top-left point against
            // placed areas. If none is free within nList.size() probes, the loop ends with X =
            // nList.size() · Width.
            while (num < nList.size()) {
            	if (areaList.canPut(Y, lineStartX + X)){
            		break;
            	}
            	X += Width;
            	num++;
            }
               
            // Two pixels less than the column width leaves a visible gap between side-by-side
            // blocks.
            RelativeLayout.LayoutParams BtnParam = new RelativeLayout.LayoutParams(Width - 2, (int)(Height));
            RelativeLayout.LayoutParams TVParam = new RelativeLayout.LayoutParams(Width - 2, (int)(Height));
            
            
            String htmlText2 = "";
            
            if (name != null) {
            	htmlText2 = "<em>"+nList.get(i).getTitle()+"</em>";
            }
            
            // Blocks 60 px or taller show the location on a second line; shorter ones put it after
            // two spaces on the same line.
            if(location != null){
            	if (Height >= 60){
            		htmlText2 += "<br>";
            		tve.setMaxLines(2);
            	}else{
            		htmlText2 += "&nbsp;";        
            		htmlText2 += "&nbsp;";
            		tve.setMaxLines(1);
            	}
            	htmlText2 += nList.get(i).getLocation(); 
            }
            

			// Blocks too short for a line of text are left blank: under 65 px on the 1920 layout
			// and under 30 px otherwise.
			if (flag_1920) {
				if (Height < 65) {
					htmlText2 = "";
				}
			} else {
				if (Height < 30) {
					htmlText2 = "";
				}
			}
                        
            tve.setTextSize(13);
          	tve.setText(Html.fromHtml(htmlText2)); 
          	tve.setTextColor(0xccffffff);
            
            BtnParam.setMargins(X + lineStartX,(int)(Y) , 20, 0);
            TVParam.setMargins(X + lineStartX,(int)(Y) , 20, 0);
            
            
            tve.setGravity(Gravity.LEFT); 
            
            ShapeDrawable buttonStyle = getShape(); 
            buttonStyle.getPaint().setColor(nList.get(i).getColor());
            buttonStyle.getPaint().setAlpha(200);  
            btnEs.setBackgroundDrawable(buttonStyle);            
            
            btnEs.setWidth(Width);          		
                        
            myview.setLayoutParams(BtnParam);
            // The tag is number, the calInfo index, not the nList position i; EventListener relies
            // on the calInfo index.
            btnEs.setTag(nList.get(i).getNumber());
            btnEs.setOnClickListener(eListener);
         
            // Records the block as [Y, Y+Height) by [left, right), so later events that overlap in
            // time are pushed to the right.
            areaList.add(new EventArea(Y, Y + Height, lineStartX + X, lineStartX + X + Width));
            contentRL.addView(myview);
        }
		
		el.addView(sv);
		setTitle();

		// Scroll to the current time when showing today, otherwise to the first event
		int scrollToPosition = 0;
		// Compares the displayed date with the actual date. Example at 14:30 with contentHeight
		// 2160: 14·90 = 1260, plus (int)(30·2160/24/60) = 45, plus 16, gives 1321.
		if (calInfo.getCurrentYear() == calInfo.getActualYear()
				&& calInfo.getCurrentMonth() == calInfo.getActualMonth()
				&& calInfo.getCurrentDay() == calInfo.getActualDay()) {
			scrollToPosition = calInfo.getActualHour() * contentHeight / 24 + (int) ((double)calInfo.getActualMinute() * contentHeight / 24.0 / 60.0) + 16;
		} else {
			scrollToPosition = yoffset;
		}

		final int finalscrollToPosition = scrollToPosition;
		// Posting defers the scroll until after this method returns and the new ScrollView is
		// attached; before that it has no laid-out child to scroll.
		sv.post(new Runnable() {
			@Override
			public void run() {
				sv.scrollTo(0, finalscrollToPosition);
			}
		});
	}
	
	/**
	 * Fixed-pixel build of the same screen at scale 1 (1440 px day, 60 px per hour). Timed events
	 * here are placed by calInfo column tags instead of the overlap sweep. In 12-hour mode PM
	 * starts only above j 12, and hour 0 is shown as 0 rather than 12.
	 */
	private void updateView_() {

		final RelativeLayout el = (RelativeLayout) findViewById(R.id.relativeLayout_event);
		el.removeAllViews();
		setDay();
		
		ScrollView sv = new ScrollView(this);
		// 1470 is the 1440 px day plus the 30 px bottom allowance.
		RelativeLayout.LayoutParams svParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 1470);
	
		final RelativeLayout contentRL = new RelativeLayout(this);
		contentRL.setLayoutParams(svParams);
		sv.addView(contentRL);
		final EventListener eListener = new EventListener();
		
		int eventCount = calInfo.getDayEventCount();
		int i;
		for (i = 0; i < eventCount; i++) {
			if (calInfo.getDayEvent(i).getAllday() != true) {
				break;
			}

		}
		
		TextView title = (TextView) findViewById(R.id.textView1);
		title.setTextColor(Color.WHITE);
		title.setTextSize(15);

		LinearLayout linearlayout = (LinearLayout) findViewById(R.id.linearLayout3);
		linearlayout.removeAllViews();
		
		eventCount = calInfo.getDayEventCount();
		int alldayeventcount = 0;
		for (i = 0; i < eventCount; i++) {
			if (calInfo.getDayEvent(i).getAllday() == true) {
				alldayeventcount++;

			}
		}
		if (alldayeventcount == 0) {
			LinearLayout.LayoutParams Param = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, 56);

			Button btn = new Button(this);
			btn.setLayoutParams(Param);
			btn.setBackgroundColor(Color.BLACK);
			linearlayout.addView(btn);
		} else {
			eventCount = calInfo.getDayEventCount();
			int count = 0;
			for (i = 0; i < eventCount; i++) {
				if (calInfo.getDayEvent(i).getAllday() == true) {
					count++;
					inflater = LayoutInflater.from(this);
					final View alldayview = new View(this);
					View myview;
					// Unlike updateViewMult, this picks the all-day row layout by flag_1920 rather
					// than by the resolution code.
					if (flag_1920){
					myview = inflater.inflate(
							R.layout.calendar_allday_event_button1920,
							null);
					}else{
						myview = inflater
						.inflate(
								R.layout.calendar_allday_event_button_2560_1440,
								null);	
					}

					Button btn = (Button) myview.findViewById(R.id.button);
					TextView tv = (TextView) myview.findViewById(android.support.v4.R.id.text);
					String eventTitle = calInfo.getDayEvent(i).getTitle();
					String eventlocate = calInfo.getDayEvent(i).getLocation();

					int height, mrt = 1, mrb = 1;
					String htmlText = "";
					if (alldayeventcount > 3) {
						height = 120 / alldayeventcount;
					} else {
						height = 40;
					}

					LinearLayout.LayoutParams Param = new LinearLayout.LayoutParams(
							LayoutParams.FILL_PARENT, height);
					if (count == 1) {
						mrt = 9;
					}

					if (count == alldayeventcount) {
						mrb = 7;
					}

					if (eventTitle != null) {
						htmlText = "<em>" + calInfo.getDayEvent(i).getTitle()
								+ "</em>";
					}

					if (eventlocate != null) {
						htmlText += "&nbsp;";
						htmlText += "&nbsp;";
						htmlText += calInfo.getDayEvent(i).getLocation();
					}

					if (alldayeventcount > 2) {
						htmlText = "";
					}

					Param.setMargins(0, mrt, 20, mrb);
					tv.setMaxLines(1);
					tv.setTextSize(13);
					tv.setGravity(Gravity.LEFT);
					tv.setText(Html
							.fromHtml(htmlText));
					tv.setTextColor(0xccffffff);
					ShapeDrawable de = getShape();
					de.getPaint().setColor(calInfo.getDayEvent(i).getColor());
					de.getPaint().setAlpha(200);
					btn.setBackgroundDrawable(de);

					myview.setLayoutParams(Param);
					btn.setTag(i);
					btn.setOnClickListener(eListener);

					linearlayout.addView(myview);
				}
			}

		}
		
		
		InternalSelectionView iv = new InternalSelectionView(this, 25);
		RelativeLayout.LayoutParams dParam = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 1440);
		dParam.setMargins(0, 10, 0, 10);
		iv.setLayoutParams(dParam);

		calInfo.getCurrentDayEventList();

		final int lineStartX = 114;
		int width = getWindowManager().getDefaultDisplay().getWidth();

		eventCount = calInfo.getDayEventCount();

		String timezone;
		int lineTop = 0;
		for (int j = 0; j <= 24; j++) {
			TextView etv;
			int hour;
			if (DateFormat.is24HourFormat(this)) {
				timezone = "";
				if (j == 24) {
					hour = 0;
				} else {
					hour = j;
				}
			} else {
				timezone = "AM";
				if (j > 12) {
					timezone = "PM";
					hour = j % 12;
				} else {
					hour = j;
				}

				if (j == 24) {
					timezone = "AM";
				}
			}
			String time;
			time = "" + hour;

			etv = new TextView(this);
			etv.setText(time);
			etv.setTextColor(Color.WHITE);
			etv.setGravity(Gravity.RIGHT);
			etv.setTextSize(15);
			RelativeLayout.LayoutParams etvParam = new RelativeLayout.LayoutParams(
					26, 26);
			etvParam.setMargins(32, lineTop, 0, 0);

			etv.setLayoutParams(etvParam);
						
			final TextView atv = new TextView(this);
			atv.setText(timezone);
			atv.setGravity(Gravity.RIGHT);
			atv.setTextSize(15);
			RelativeLayout.LayoutParams atvParam = new RelativeLayout.LayoutParams(
					38, 22);
			atvParam.setMargins(62, lineTop, 0, 0);
			atv.setLayoutParams(atvParam);
			

			Button btn = new Button(this);

			RelativeLayout.LayoutParams Param = new RelativeLayout.LayoutParams(
					width - lineStartX, 2);
			if(j == 24){
				Param.setMargins(lineStartX, lineTop + 16, 0, 16);
			}else{
				Param.setMargins(lineStartX, lineTop + 16, 0, 0);
			}
			
			btn.setLayoutParams(Param);
			btn.setBackgroundResource(R.drawable.actual_line_3);
			
			contentRL.addView(atv);
			contentRL.addView(etv);
			contentRL.addView(btn);

			// 60 px per hour, matching the 1 px-per-minute scale used for events below.
			lineTop += 60;
		}

		// show dotted line

		lineTop = 30;
		for (int j = 0; j <= 23; j++) {

			Button btn = new Button(this);

			RelativeLayout.LayoutParams Param = new RelativeLayout.LayoutParams(
					width - lineStartX, 2);
			Param.setMargins(lineStartX, lineTop + 16, 0, 0);
			btn.setLayoutParams(Param);
			btn.setBackgroundResource(R.drawable.dotted_line);
			contentRL.addView(btn);

			lineTop += 60;

		}

		long event_startime;
		long event_endtime;
		long startDayTime;
		long endDayTime;
		long event_start_hour;
		long event_Y;
		long event_Height;
		int X;
		int columnTagCount;
		int singleWidth;
		int lastTag = 0;
		int clone = 0;
		for (i = 0; i < eventCount; i++) {
			if (calInfo.getDayEvent(i).getAllday() != true) {
				inflater = LayoutInflater.from(this);
				final View alldayview = new View(this);
				View myview;
				myview = inflater.inflate(
						R.layout.calendar_event_button, null);
				Button btnEs = (Button) myview.findViewById(R.id.button);
				TextView tve = (TextView) myview.findViewById(android.support.v4.R.id.text);

				String name = calInfo.getDayEvent(i).getTitle();
				
				String location = calInfo.getDayEvent(i).getLocation();
				
				event_startime = calInfo.getDayEvent(i).getDtStart();
				event_endtime = calInfo.getDayEvent(i).getDtEnd();
				startDayTime = calInfo.getCurrentDayMillis();
				endDayTime =  startDayTime + 86400000;
				
				if (event_startime < startDayTime){
					event_startime = startDayTime;
				}
				if (event_endtime > endDayTime) {
					event_endtime = endDayTime;
				}
				// 1440 px / 24 h / 60 min = 1.0 pixel per minute.
				double scale = ((1440.00000000 / 24) / 60);
	            event_start_hour = (event_startime - startDayTime) / 1000 / 60;
	            event_Y =(long)( (scale * (event_start_hour)) + 1 * 16);
	            event_Height = (long)(((event_endtime - startDayTime) / 1000 / 60) * scale + 16) - event_Y;
	            
	            columnTagCount = calInfo.getColumnTagCount(calInfo.getDayEvent(i).getColumnTag());
	            // Consecutive events with the same column tag are placed side by side
	            int tag = calInfo.getDayEvent(i).getColumnTag();
	            // lastTag starts at 0, so a first event with tag 0 counts as a repeat and gets
	            // clone 1. Tags 5, 5, 5 with a tag count of 3 give clone 0, 1, 2 and X 0, w, 2w.
	            if (tag == lastTag){
	            	clone++;
	            }else{
	            	clone = 0;
	            }
	            singleWidth = (width - lineStartX)/columnTagCount;
	            X = clone * singleWidth;
	            
	            RelativeLayout.LayoutParams BtnParam = new RelativeLayout.LayoutParams((int)(singleWidth - 2), (int)(event_Height));
	            RelativeLayout.LayoutParams TVParam = new RelativeLayout.LayoutParams((int)(singleWidth - 2), (int)(event_Height));

	            String htmlText2 = "";
	            if (name != null) {
	            	htmlText2 = "<em>"+calInfo.getDayEvent(i).getTitle()+"</em>";
	            }
	            if(location != null){
	            	if (event_Height >= 60){
	            		htmlText2 += "<br>";
	            		tve.setMaxLines(2);
	            	}else{
	            		htmlText2 += "&nbsp;";        
	            		htmlText2 += "&nbsp;";
	            		tve.setMaxLines(1);
	            	}
	            	htmlText2 += calInfo.getDayEvent(i).getLocation(); 
	            }
	            if (event_Height < 30){
	            	htmlText2 = "";
	            }
	            tve.setTextSize(13);
	            tve.setText(Html.fromHtml(htmlText2)); 
	            tve.setTextColor(0xccffffff);

	            
	            BtnParam.setMargins(X + lineStartX,(int)(event_Y) , 20, 0);
	            TVParam.setMargins(X + lineStartX,(int)(event_Y) , 20, 0);
	            
	            tve.setGravity(Gravity.LEFT);
	            
	            ShapeDrawable de = getShape();
	            de.getPaint().setColor(calInfo.getDayEvent(i).getColor());
	            de.getPaint().setAlpha(200);
	            btnEs.setBackgroundDrawable(de);
	            btnEs.setWidth(singleWidth);
	            
	            myview.setLayoutParams(BtnParam);
	            btnEs.setTag(i);
	            btnEs.setOnClickListener(eListener);
	            
	            // Remembered for the comparison against the next timed event's tag.
	            lastTag = calInfo.getDayEvent(i).getColumnTag();
	            
	            contentRL.addView(myview);
			}

		}
		el.addView(sv);
		setTitle();

		// Scrolls to the start of the actual current hour at 60 px per hour, on any displayed day.
		final int hour = calInfo.getActualHour();
		sv.post(new Runnable() {
			@Override
			public void run() {
				sv.scrollTo(0, hour * 60);
			}
		});
	}

	/**
	 * Builds a new rounded rectangle with 8 px radii on all four corners (four x/y pairs). A fresh
	 * instance per call lets each block set its own paint colour, and the 1x1 intrinsic size lets
	 * it stretch to its view.
	 */
	private ShapeDrawable getShape() {

		RoundRectShape rr = new RoundRectShape(new float[] { 8, 8, 8, 8, 8, 8,
				8, 8 }, null, null);

		ShapeDrawable ss = new ShapeDrawable(rr);

		ss.setIntrinsicHeight(1);
		ss.setIntrinsicWidth(1);
		ss.getPaint().setColor(Color.WHITE);
		return ss;
	}
	
	/**
	 * A placed event block in content pixels: top and bottom along Y, left and right along X.
	 * canPut reads the fields directly.
	 */
	public class EventArea {
		private long top = 0;
		private long bottom = 0;
		private int left = 0;
		private int right = 0;		
		
		public EventArea(long inTop, long inBottom, int inLeft, int inRight) {
			top = inTop;
			bottom = inBottom;
			left = inLeft;
			right = inRight;
		}
		
	}
	
	public class EventAreaList {
		private ArrayList<EventArea> aList = new ArrayList<EventArea>();
		
		public EventAreaList() {
			
		}
		
		/**
		 * True when the point (x, y) falls in no recorded area. Bottom and right edges are
		 * excluded, so an event starting at the Y where another ends (938 after an area of
		 * 871–938) can reuse its column.
		 */
		public boolean canPut(long y, int x) {
			
			if (aList == null) return true;
			for (int i = 0; i < aList.size(); i++) {
				EventArea area = aList.get(i);
				if (y >= area.top && y < area.bottom) {
					if ( x < area.right && x >= area.left  ) {
						return false;
					}
				}
			}
			return true;
		}
		
		private void add(EventArea area) {
			aList.add(area);
		}
		
	}
	
	public class NormalEventList {
		
	}
	
	/**
	 * Copy of one timed event used for layout. number is its index in calInfo's day list, and
	 * start and end are raw millis before clipping to the day.
	 */
	public class NormalEvent {	
		
		private String title 	= null;
		private String location = null;
		private long start;
		private long end;
		private int color 		= 0;
		private int top, bottom, left, width, maxcolumn, high;
		private int number 		= 0;
		
		private int columnCount = 0;
		private int leftLevel = 0;
		private int rightLevel = 0;
		
		public void setNumber(int number) {
			this.number = number;
		}
		public int getNumber() {
			return number;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getTitle() {
			return title;
		}
		public void setColor(int color) {
			this.color = color;
		}
		public int getColor() {
			return color;
		}
		public void setLocation(String location) {
			this.location = location;
		}
		public String getLocation() {
			return location;
		}
		/**
		 * Returns the larger of the stored count and leftLevel + rightLevel + 1. A fresh object
		 * with both levels at 0 therefore reports 1, never 0.
		 */
		public int getColumnCount() {
			if (columnCount > getActualColumnCount()) {
				return columnCount;
			} else {
				return getActualColumnCount();
			}
		}
		public int getActualColumnCount() {
			return leftLevel + rightLevel + 1;
		}
		public void setColumnCount(int columnCount) {
			this.columnCount = columnCount;
		}
		public void setStart(long start) {
			this.start = start;
		}
		public long getStart() {
			return start;
		}
		public void setEnd(long end) {
			this.end = end;
		}
		public long getEnd() {
			return end;
		}
		public void setLeftLevel(int l) {
			this.leftLevel = l;
		}
		public int getLeftLevel() {
			return leftLevel;
		}
		public void setRightLevel(int r) {
			this.rightLevel = r;
		}
		public int getRightLevel() {
			return rightLevel;
		}
		void setTop(int top) {
			this.top = top;
		}
		void setBottom(int bottom){
			this.bottom = bottom;
		}
		
	}

	/**
	 * Shows the displayed day with weekday, year and date in blue; the same start and end millis
	 * give a single date, not a range. From SDK 19 the OR adds a flag already set, so flags stay
	 * the same. Below 19, FORMAT_UTC makes the date formatting use UTC.
	 */
	private void setTitle() {

		title = (TextView) findViewById(R.id.calender_date_textview);
		int flags = DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR
				| DateUtils.FORMAT_SHOW_DATE;
		
		if (Integer.valueOf(Build.VERSION.SDK) >= 19) {
			flags = flags | DateUtils.FORMAT_SHOW_DATE;
		}else{
			flags = flags | DateUtils.FORMAT_UTC;
		}

		calInfo.getCurrentDayEventList();

		String titleStringBuilder = Utils.formatDateRange(
				this, calInfo.getCurrentDayMillis(), calInfo.getCurrentDayMillis(), flags);

		SpannableString spst = new SpannableString(
				titleStringBuilder);
		spst.setSpan(new ForegroundColorSpan(Color.BLUE), 0,
				titleStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		title.setText(spst);
	}

	/**
	 * Steps the displayed date back one day, then rebuilds with the same multiplier rule as
	 * onResume.
	 */
	private OnClickListener calender_backward_button_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
				calInfo.setPreviousDay();
				if(flag_1280){
					updateViewMult(1.5);
				}else if (flag_1920){
					updateViewMult(2.7);
				}else{
					updateViewMult(DensityUtil.dip2px(Day.this, 0.75f));
				}
		}
	};
	/**
	 * Same as the backward listener, but one day forward.
	 */
	private OnClickListener calender_forward_button_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
				calInfo.setNextDay();
				if(flag_1280){
					updateViewMult(1.5);
				}else if (flag_1920){
					updateViewMult(2.7);
				}else{
					updateViewMult(DensityUtil.dip2px(Day.this, 0.75f));
				}
		}
	};
	/**
	 * Called repeatedly while the backward arrow is held; each call steps one day back and does a
	 * full rebuild.
	 */
	public class BackwardLongListener implements RepeatingButton.RepeatListener {
		@Override
		public void onRepeat(View paramView, long duration, int repeatCount){
			calInfo.setPreviousDay();
			if (flag_1280){
				updateViewMult(1.5);
			}else if (flag_1920){
				updateViewMult(2.7);
			}else{
				updateViewMult(DensityUtil.dip2px(Day.this, 0.75f));
			}	
		}

	}
	
	/**
	 * Forward counterpart of the held-button stepping; each repeat does a full rebuild.
	 */
	public class ForwardLongListener implements RepeatingButton.RepeatListener {
		@Override
		public void onRepeat(View paramView, long duration, int repeatCount){
			calInfo.setNextDay();
			if (flag_1280){
				updateViewMult(1.5);
			}else if (flag_1920){
				updateViewMult(2.7);
			}else{
				updateViewMult(DensityUtil.dip2px(Day.this, 0.75f));
			}	
		}

	}

	/**
	 * Turns the displayed year, month and day into the millis of that day's midnight in the
	 * calendar's time zone. This is the origin for every Y position and the day clipping. month −
	 * 1 is needed because Time.set takes months 0–11, and normalize(true) works out DST itself.
	 */
	private void setDay() {
		int day = calInfo.getCurrentDay();
		int month = calInfo.getCurrentMonth();
		int year = calInfo.getCurrentYear();
		String TimeZoneID = Utils.getTimeZone(Day.this, null);
		Time t = new Time();
		t.timezone = TimeZoneID;
		t.set(0, 0, 0, day, month - 1, year);
		calInfo.setCurrentDayMillis(t.normalize(true));
		loadEvents(calInfo.getCurrentDayMillis());
	}

	private void loadEvents(long start) {
		// Fills calInfo.dayEvents for the day beginning at start; every later getDayEvent call
		// reads that list.
		CalenderInfomation.loadEvents(this, calInfo.dayEvents, start, 0);

	}

	/**
	 * Reads the Integer tag set on each event button, selects that event in calInfo and opens
	 * EventActivity. Only the first tap before onResume gets through.
	 */
	public class EventListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			
			if (!mIsBtnClicked) {
				mIsBtnClicked = true;
				int index = (Integer) v.getTag();
				calInfo.setEventNumber(index);
				startActivity(new Intent(getApplicationContext(),
						EventActivity.class));
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {	
		// One item, Today; the string and icon come from resources.
		menu.add(Menu.NONE, TODAY_ITEM, Menu.NONE, R.string.STR_01_04_01_ID_02).setIcon(R.drawable.icon_calendar);
		return true;
	}

	
	/**
	 * Copies the actual date into the displayed date, then rebuilds with the usual multiplier
	 * rule.
	 */
	private void onSelectToday(){
		calInfo.setCurrentYear(calInfo.getActualYear());
		calInfo.setCurrentMonth(calInfo.getActualMonth());
		calInfo.setCurrentDay(calInfo.getActualDay());
		if(flag_1280){
			updateViewMult(1.5);
		}else if (flag_1920){
			updateViewMult(2.7);
		}else{
			updateViewMult(DensityUtil.dip2px(Day.this, 0.75f));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == TODAY_ITEM) {
			onSelectToday();
		}
		// Returns true for every item, including ones other than Today.
		return true;
	}
	
}
