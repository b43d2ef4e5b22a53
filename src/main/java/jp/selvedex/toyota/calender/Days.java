/*
 * Shows one month of the calendar as horizontally scrolling pages of three day buttons each, with
 * the count of events above each day and the actual day highlighted. Navigation state lives in
 * calInfo: the backward and forward buttons (clicked or held) step its month, upDateUI rebuilds
 * the title and every page from it, and the fields currentMonth and currentYear mirror what is
 * shown. Tapping a day writes that day into calInfo and opens the Day activity; onResume writes
 * the saved month back and snaps to today's page. Leading blank slots are inserted so that, in the
 * actual month, today always falls in the middle slot of its page.
 */
package jp.selvedex.toyota.calender;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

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
import jp.selvedex.toyota.common.ScrollLayout;

public class Days extends BaseActivity {

   /**
    * Days per page; kept as a float so the page count division in initScrollLayout2 is not
    * truncated before Math.ceil.
    */
   private static final float APP_PAGE_SIZE = 3.0f;
   /**
    * Upper bound, in pixels of layout width, for the edge image in scaleEdges; MAX_GLOW_SIZE
    * bounds the glow image the same way.
    */
   private static final float MAX_EDGE_SIZE = 11.0f;
   private static final float MAX_GLOW_SIZE = 93.0f;
   
   /**
    * Spinner shown while pages are rebuilt; upDateUI replaces it with a new instance on each call,
    * and the handler dismisses whichever instance the field holds when its message arrives.
    */
   private ProgressDialog dialog;
   
   /**
    * Month and year being displayed, copied from calInfo by upDateUI and by a day tap, and written
    * back into calInfo by onResume.
    */
   private int currentMonth = 0;
   private int currentYear = 0;
   /**
    * ID of the only options-menu item, which jumps to today.
    */
   private static final int TODAY_ITEM = Menu.FIRST; //最前
   
   /**
    * Calendar state obtained from CalenderInfomation.access(); its current day, month, year and
    * day millis are read and overwritten by the title, page building, tap and navigation code
    * here.
    */
   CalenderInfomation calInfo = CalenderInfomation.access();
   
   private LayoutInflater  threeDaysInflater;               
   private ScrollLayout mScrollLayout;
   private TextView title;
      
   List<DaysInfomation> daysList = null;              //data list of days information
   
   /**
    * Cleared once a day is tapped, so later onResume calls leave the scroll position alone instead
    * of jumping back to today's page.
    */
   boolean isSnap        = true;
   /**
    * Blank slots before day 1 on the first page, as computed by processFillDay when the pages were
    * last built.
    */
   private int fillDay = 0;      //fill day of specified month 
   /**
    * Bottom padding for day-number buttons, chosen per screen resolution in onCreate;
    * button2Padding is set the same way.
    */
   private int button1Padding = 0;
   private int button2Padding = 0;
   
   /**
    * Glow and edge images for scrolling past the first page (the _l views) and past the last page
    * (the _r views); hidden until onOverScroll shows and sizes them.
    */
   private ImageView overscrollGlow;
   private ImageView overscrollEdge;
   private ImageView underscrollEdge;
   private ImageView underscrollGlow;
   
   /**
    * Reused by the day buttons' touch listener to hold each button's on-screen bounds.
    */
   private Rect rect = new Rect();
  
   /**
    * Most recently created instance, set in onCreate and returned by getInstance(). onDestroy
    * clears it when it still holds this instance.
    */
   private static Days mDays = null;
   
   /**
    * Blocks a second day tap from starting Day twice; reset in onResume.
    */
   private boolean mIsBtnClicked = false;
 
   
   /**
    * Receives the delayed empty message that upDateUI posts and dismisses the dialog the field
    * refers to at that moment.
    */
   final Handler handler = new Handler()
   {
       @Override
       public void handleMessage(Message msg)
       {
    	   dialog.dismiss();
       }
   };
   
   @Override
   protected void onDestroy() {
   	((ToyotaLauncherApp) getApplicationContext()).remove(this);
   	// Clears the static reference only if no newer instance has replaced it since.
   	if (mDays == this) {
   		mDays = null;
   	}
   	super.onDestroy();
   }
   
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      mDays = this;
      ((ToyotaLauncherApp) getApplicationContext()).add(this);
      // Each resolution code selects a list layout and the two button paddings; the default case
      // converts dp values to pixels for the current density instead of using fixed pixel counts.
      switch(ScreenInfo.SCREEN_RESOULUTION) {
          case 0 :
              setContentView(R.layout.days_list_800x480);
              button1Padding = 50;
              button2Padding = 20;
              break;
          case 1 :
              setContentView(R.layout.days_list);
              button1Padding = 50;
              button2Padding = 20;
              break;
          case 2 :
              setContentView(R.layout.days_list_960x540);
              button1Padding = 56;
              button2Padding = 23;
              break;
          case 3 :
              setContentView(R.layout.days_list_1280x720);
              button1Padding = 75;
              button2Padding = 30;
              break;
          case 4 :
              setContentView(R.layout.days_list_1280x720);
              button1Padding = 75;
              button2Padding = 30;
              break;
          case 5 :
              setContentView(R.layout.days_list_1920x1080);
              button1Padding = 100;
              button2Padding = 46;
              break;
          case 6 :
        	  setContentView(R.layout.days_list_1920x1080);
              button1Padding = 100;
              button2Padding = 46;
        	  break;
          default :
              setContentView(R.layout.days_list_2560x1440);
              button1Padding = DensityUtil.dip2px(this, 37.5f);
              button2Padding = DensityUtil.dip2px(this, 15.0f);
              break;
      }
      // After init, the month calInfo starts on is recorded so onResume can restore it.
      calInfo.init();

      //current month
      currentMonth = calInfo.getCurrentMonth();
      currentYear = calInfo.getCurrentYear();
      
      // Builds title and pages; must precede the snap below because it assigns mScrollLayout.
      upDateUI();
      
      int fillDay = processFillDay();
      int actualDay = calInfo.getActualDay();
      // Page holding today is slot index fillDay + actualDay - 1 divided by 3. E.g. day 14: 14 % 3
      // = 2 gives fill 0, slot 13, page 4, middle slot.
      int actualIndex = (fillDay + actualDay - 1) / 3;
      if(isSnap && calInfo.isInMonth()) {
          mScrollLayout.setToScreen(actualIndex);
      }
      
      BackwardLongListener backwardLongListener = new BackwardLongListener();
      RepeatingButton backward_btn = (RepeatingButton)findViewById(R.id.calender_backward_button);
      backward_btn.setOnClickListener(calender_backward_button_listener);
      // A held button repeats the month step through its listener, with 500 passed as the repeat
      // interval.
      backward_btn.setRepeatListener(backwardLongListener, 500);
      
      ForwardLongListener forwardLongListener = new ForwardLongListener();
      RepeatingButton forward_btn = (RepeatingButton)findViewById(R.id.calender_forward_button);
      forward_btn.setOnClickListener(calender_forward_button_listener);
      forward_btn.setRepeatListener(forwardLongListener, 500);

      mScrollLayout.setCurrentScreen(0);
      
      // Overscroll images start hidden; onOverScroll shows and resizes them.
      overscrollGlow = (ImageView) findViewById(R.id.overscroll_glow_l);
      overscrollGlow.setVisibility(View.INVISIBLE);
      overscrollEdge = (ImageView) findViewById(R.id.overscroll_edge_l);
      overscrollEdge.setVisibility(View.INVISIBLE);
      underscrollEdge = (ImageView) findViewById(R.id.overscroll_edge_r);
      underscrollEdge.setVisibility(View.INVISIBLE);
      underscrollGlow = (ImageView) findViewById(R.id.overscroll_glow_r);
      underscrollGlow.setVisibility(View.INVISIBLE);
   }
   
   /**
    * Returns how many blank slots precede day 1 so today lands in the middle slot of its page:
    * days 1, 2, 3 give fills 1, 0, 2 and slot indices 1, 1, 4, each with remainder 1 in its page.
    * Outside the actual month there is no today to place, so it returns 0.
    */
   private int processFillDay() {
       int fillDay = 0;
       int actualDay = calInfo.getActualDay();
       if(calInfo.isInMonth()) {
           switch(actualDay % 3) {
               case 1:
                   fillDay = 1;
                   break;
               case 2:
                   fillDay = 0;
                   break;
               case 0:
                   fillDay = 2;
                   break;
           }
       }
       return fillDay;
   }
   
   /**
    * Same mapping without the isInMonth check, for onSelectToday, which needs today's page while
    * calInfo is still on another month and processFillDay would return 0.
    */
   private int processCurrentMonthFillDay() {
       int currentDay = calInfo.getActualDay();
       int fillDay = 0;
       switch(currentDay % 3) {
       case 1:
           fillDay = 1;
           break;
       case 2:
           fillDay = 0;
           break;
       case 0:
           fillDay = 2;
           break;
       }
       return fillDay;
   }
   
   @Override
   protected void onResume() {
      super.onResume();
      // Writes back the month and year shown, saved whenever the pages are built and at the last
      // day tap, so that stepping days in Day does not change the month shown here.
      calInfo.setCurrentMonth(currentMonth);
      calInfo.setCurrentYear(currentYear);
      
      // Lets the next day tap through again after returning from Day.
      mIsBtnClicked = false;

      int fillDay = processFillDay();
      int actualDay = calInfo.getActualDay();
      int actualIndex = (fillDay + actualDay - 1) / 3;
      // Snaps to today's page only until a day has been tapped.
      if(isSnap && calInfo.isInMonth()) {
          mScrollLayout.setToScreen(actualIndex);
      }
		// For builds not meant for third parties, when not heading to the launcher home, a device
		// reporting connected mode 0 outside advanced app mode sends the user to GateWayConnect;
		// this activity finishes and the method returns early.
		if (!getApplicationContext().getResources().getBoolean(R.bool.isForThirdParty)) {
			if (!App_Debug_MainMenu.isToLauncherHome()) {
				ToyotaExtDeviceSpecInfo mToyotaDeviceSpeinfo = RequiredListener
						.getmDeviceSpecinfo();
				if (null != mToyotaDeviceSpeinfo) {
					if ((0 == mToyotaDeviceSpeinfo.getConnectedMode())
							&& !ToyotaAdvancedAppModeKit
									.tIsToyotaAdvancedAppMode()) {
						Intent mIntent = new Intent();
						mIntent.setClass(this, GateWayConnect.class);
						mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(mIntent);
						finish();
						return;
					}
				}
			}
		}
   }
   
   @Override
public boolean onCreateOptionsMenu(Menu menu) {
       // 每一个Item菜单都拥有一个ID,这样有利于我们识别菜单
       menu.add(Menu.NONE, TODAY_ITEM, Menu.NONE, R.string.STR_01_04_01_ID_02)
               .setIcon(R.drawable.icon_calendar);
       // Returning true lets the menu be displayed.
       return true;
   }
   
   @Override
public boolean onOptionsItemSelected(MenuItem item) {
       // Every item is reported as handled, including IDs other than TODAY_ITEM.
       switch (item.getItemId()) {
       case TODAY_ITEM:
           onSelectToday();
           break;
       }
       return true;
   }
   
   /*******************************deal include month change******************************/
   private View.OnClickListener calender_backward_button_listener =  new  View.OnClickListener() {            
       @Override
       public void onClick(View v) {
           // Steps calInfo back one month, resets to the first page, then rebuilds for the new
           // month.
           calInfo.setPreviousMonth();
           mScrollLayout.setToScreen(0);//This method is different form setCurrentScreen
           upDateUI();
       }    
   };
     
   private View.OnClickListener calender_forward_button_listener =  new  View.OnClickListener() {            
       @Override
       public void onClick(View v) {
           // Steps calInfo forward one month, resets to the first page, then rebuilds for the new
           // month.
           calInfo.setNextMonth();
           mScrollLayout.setToScreen(0);//This method is different form setCurrentScreen
           upDateUI();
       }    
   };
   
   
       
   /*******************************deal include month change******************************/
   private void upDateUI() {
       //if there is a lot of events, maybe waste much time
       dialog = new ProgressDialog(this);
       // The spinner is shown before the synchronous rebuild and dismissed at its end; the delayed
       // message below also dismisses it after ten seconds.
       dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
       dialog.setMessage(getString(R.string.STR_01_04_01_ID_01));
       dialog.setProgress(100);
       dialog.setIndeterminate(false);
       dialog.setCancelable(true);
       dialog.show();
       handler.sendEmptyMessageDelayed(0,10 * 1000);
       // the month shown is the one onResume restores
       this.currentMonth = calInfo.getCurrentMonth();
       this.currentYear = calInfo.getCurrentYear();
       // Title and pages are both built from calInfo's current month, so any month change must
       // happen before this call.
       setTitle();
       initScrollLayout2();
       dialog.dismiss();
   }
   
   /**
    * Formats calInfo's current day, month and year as a month-and-year title and leaves calInfo's
    * day millis pointing at that date.
    */
   private void setTitle() {
       title=(TextView)findViewById(R.id.calender_date_textview);
       int currentDay   = calInfo.getCurrentDay();
       int currentMonth = calInfo.getCurrentMonth();
       int currentYear  = calInfo.getCurrentYear();
       
       Time time = new Time();
       // Time.set takes second, minute, hour, day, month, year with a zero-based month, hence
       // currentMonth - 1; normalize(true) ignores DST when computing the millis.
       time.set(0, 0, 0, currentDay, currentMonth - 1, currentYear);
       calInfo.setCurrentDayMillis(time.normalize(true));
       int flags = DateUtils.FORMAT_SHOW_YEAR|DateUtils.FORMAT_NO_MONTH_DAY;
       int version = Integer.valueOf(Build.VERSION.SDK);
       // Below API 19 the millis are formatted as UTC.
       if(version < 19) {
           flags |= DateUtils.FORMAT_UTC;
       }
       String mtitle =Utils.formatDateRange(this, calInfo.getCurrentDayMillis(), 
               calInfo.getCurrentDayMillis(), flags);
       title.setText(mtitle);
   }
   
   /**
    * calculate the pages
    * the event count of each day is shown above the day
    * when it is the day, it will be hilighted
    */
   private void initScrollLayout2(){
        // Pages are rebuilt from scratch: all existing page views are removed first.
        mScrollLayout = (ScrollLayout)findViewById(R.id.calender_scrolllayout);
        EventListener eventListener = new EventListener();
        mScrollLayout.removeAllViews();
        
        fillDay = processFillDay();
        int monthMax = calInfo.getCurrentMonthMax();
        // Example: a 31-day month with fill 1 needs ceil(32 / 3) = 11 pages; outside the actual
        // month fill is 0, so ceil(31 / 3) = 11 as well.
        int maxScroll = (int)Math.ceil(((fillDay + monthMax)/APP_PAGE_SIZE));

        // viewCount counts the leading blank slots placed; realdays is the next day number to
        // place, and keeps counting past monthMax on the last page.
        int viewCount = 0;
        int realdays = 1;
        for (int i = 0; i < maxScroll; i++) {
            RelativeLayout threeDays = null;
            threeDaysInflater=LayoutInflater.from(this);
            // Page layout per resolution code; codes 4 and 6 use their own page layouts although
            // onCreate gives them the same list layouts as codes 3 and 5.
            switch(ScreenInfo.SCREEN_RESOULUTION) {
                case 0 :
                    threeDays=(RelativeLayout)threeDaysInflater.inflate(R.layout.calendar_three_day_800x480, null);
                    break;
                case 1 :
                    threeDays=(RelativeLayout)threeDaysInflater.inflate(R.layout.calendar_three_day, null);
                    break;
                case 2 :
                    threeDays=(RelativeLayout)threeDaysInflater.inflate(R.layout.calendar_three_day_960x540, null);
                    break;
                case 3 :
                    threeDays=(RelativeLayout)threeDaysInflater.inflate(R.layout.calendar_three_day_1280x720, null);
                    break;
                case 4 :
                    threeDays = (RelativeLayout) threeDaysInflater
                            .inflate(R.layout.calendar_three_day_1184x720, null);
                    break;
                case 5 :
                    threeDays=(RelativeLayout)threeDaysInflater.inflate(R.layout.calendar_three_day_1920x1080, null);
                    break;
                case 6 :
                	threeDays = (RelativeLayout) threeDaysInflater
                            .inflate(R.layout.calendar_three_day_1794x1080, null);
                	break;
                default :
                    threeDays=(RelativeLayout)threeDaysInflater.inflate(R.layout.calendar_three_day_2560x1440, null);
                    break;
            }
            LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT); 
            // Each page fills the scroll layout, offset 65 pixels from the top.
            Params.setMargins(0, 65, 0, 0);

            threeDays.setLayoutParams(Params);

            // Slot 0, 1 or 2 selects the matching day button, event-count button and weekday label
            // in the page layout.
            for(int pageViewCount = 0; pageViewCount < (int)APP_PAGE_SIZE; pageViewCount++) {
            	//find button from 1 to 3 and weekday from 1 to 3 based on the pageViewCount
                //1
            	Button btn = null;
            	Button topBtn = null;
            	TextView textView = null;
                if(pageViewCount == 0) {
                	btn = (Button)threeDays.findViewById(R.id.button1);
                	topBtn = (Button)threeDays.findViewById(R.id.button_top1);
                	textView = (TextView)threeDays.findViewById(R.id.weekday1);
                 //2   
                } else if(pageViewCount == 1) {
                    btn = (Button)threeDays.findViewById(R.id.button2);
                    topBtn = (Button)threeDays.findViewById(R.id.button_top2);
                    textView = (TextView)threeDays.findViewById(R.id.weekday2);
                 //3   
                } else {
                    btn = (Button)threeDays.findViewById(R.id.button3);
                    topBtn = (Button)threeDays.findViewById(R.id.button_top3);
                    textView = (TextView)threeDays.findViewById(R.id.weekday3);
                }
                
                // Pressed feedback: the background dims to alpha 150 on down and returns to full
                // alpha on up, cancel or a move outside the button's on-screen bounds. The down
                // position is also written into the scroll layout so a swipe begun on a button is
                // measured from there; returning false lets click handling and scrolling carry on.
                btn.setOnTouchListener(new View.OnTouchListener(){
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch(event.getAction()){
                        	case MotionEvent.ACTION_DOWN:
                                v.getBackground().setAlpha(150);
                                v.invalidate();
                        		mScrollLayout.mTouchDownPiont = event.getRawX();
                        		mScrollLayout.mLastMotionX = event.getRawX();
                        	    break;
                        	case MotionEvent.ACTION_UP:
                        		v.getBackground().setAlpha(255);
                        		v.invalidate();
                        		break;
                        	case MotionEvent.ACTION_MOVE:
                        	    Point point = new Point();
                                v.getGlobalVisibleRect(rect, point);
                                if(!rect.contains((int)event.getRawX(),(int)event.getRawY())) {
                                    v.getBackground().setAlpha(255);
                                    v.invalidate();
                                }
                                break;
                            default:
                                v.getBackground().setAlpha(255);
                                v.invalidate();
                                break;
                    	}
    					return false;
                    }
                });
                
                // Leading blank slots are hidden and do not consume a day number.
                if(viewCount < fillDay) {
                	//button no display datas
                	btn.setVisibility(View.GONE);
                	topBtn.setVisibility(View.GONE);
                	textView.setVisibility(View.GONE);
                    viewCount++;
                } else {
                	//button will display
                    if(realdays <= monthMax) {
                    	//in the month, not out of it
                        int eventcount = 0;
                        //load event information
                        eventcount = LoadDayEvents(realdays);
                        // The event count appears above the day only when nonzero.
                        if(eventcount != 0) {
                            topBtn.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
                            topBtn.setTextColor(Color.BLACK);
                            topBtn.setText(""+ eventcount);
                        } else {
                            topBtn.setVisibility(View.GONE);
                        }
                        btn.setText(""+ realdays);//印在按键上的文字
                        
                        btn.setPadding(0, 0, 0, button1Padding);
                        textView.setTextColor(Color.BLACK);
                        // Today gets the highlight only when the displayed month is the actual
                        // month; the same day number in another month keeps the layout's default
                        // background.
                        if(realdays == calInfo.getActualDay()) {
                            if(calInfo.isInMonth()) {
                                btn.setBackgroundResource(R.drawable.today_background);
                                btn.setTextColor(Color.WHITE);
                                textView.setTextColor(Color.WHITE);
                            }
                        }
                        else {
                            btn.setBackgroundResource(R.drawable.normalday_background);
                        }
                        // The tag carries the day number that EventListener reads back as an
                        // Integer.
                        btn.setTag(realdays);
                        btn.setOnClickListener(eventListener);                        
                        String theDate = Utils.formatDateRange(this, calInfo.getCurrentDayMillis(), 
                                calInfo.getCurrentDayMillis(), DateUtils.FORMAT_SHOW_WEEKDAY);
                        // Weekday name is cut to its first three characters.
                        if(theDate.length() > 3) {
                            theDate = theDate.substring(0, 3);
                        }
                        textView.setText(theDate);     
                    } else{//over month
                        btn.setVisibility(View.GONE);
                        topBtn.setVisibility(View.GONE);
                        textView.setVisibility(View.GONE);
                    }
                    realdays++;
                }
            }
            mScrollLayout.addView(threeDays);
        }
        
        mScrollLayout.invalidate();
    }
   
   //According by the days to load events
   private int LoadDayEvents(int dayNum) {
       int currentMonth = calInfo.getCurrentMonth();
       int currentYear  = calInfo.getCurrentYear();
       //Get a existing date
       Time time = new Time();
       time.set(0, 0, 0, dayNum, currentMonth - 1, currentYear);
       // First normalize the date
       calInfo.setCurrentDayMillis(time.normalize(true));
       return loadEvents(calInfo.getCurrentDayMillis());
   }
   
   /**
    * Delegates to CalenderInfomation.loadEvents with calInfo.dayEvents and 0, returning the count
    * it reports.
    */
   private int loadEvents(long currentDayMill){
       int count = CalenderInfomation.loadEvents(this,
               calInfo.dayEvents, currentDayMill, 0);
       return count;
   }
   
    /**
     * Scrolls to the page holding today. If the displayed month is already the actual month it
     * snaps there; otherwise it switches calInfo to the actual year and month, moves to today's
     * page and rebuilds. The fill uses processCurrentMonthFillDay in that case because
     * processFillDay returns 0 while another month is shown.
     */
    public void onSelectToday() {
        int i = 0;
        int fillDay = 0;
        int actualDay = 0;
        if(calInfo.isInMonth()) {
            fillDay = processFillDay();
            actualDay = calInfo.getActualDay();
            i = (fillDay + actualDay - 1) / 3;
        } else {
            fillDay = processCurrentMonthFillDay();
            actualDay = calInfo.getActualDay();
            i = (fillDay + actualDay - 1) / 3;
        }
        
        if(calInfo.isInMonth()) {
            mScrollLayout.snapToScreen(i);//This method is different from setCurrentScreen
        } else {
            int year = calInfo.getActualYear();
            int month = calInfo.getActualMonth();
            calInfo.setCurrentYear(year);
            calInfo.setCurrentMonth(month);
            // Set current screen to children of this view and ensure that values are up to date
            mScrollLayout.setToScreen(i);//This method is different form setCurrentScreen
        }
        // Both branches rebuild; in the first this refreshes titles and event counts for the month
        // already shown.
        upDateUI();
    }

    public void initEvent() {
        // Hands this activity to calInfo.getEvent.
        calInfo.getEvent(this);        
    }
   
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back (not a repeat) finishes the activity; returning false for every key leaves the
        // event unconsumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
        }
        return false;
    }
    
    /**
     * Click handler shared by all day buttons; the first tap stores the tapped day, its midnight
     * millis and the displayed month and year, then starts Day.
     */
    public class EventListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (!mIsBtnClicked) {
                mIsBtnClicked = true;
                // Integer tag set in initScrollLayout2.
                int days = (Integer) v.getTag();
                
                // Stops onResume from snapping back to today's page.
                isSnap = false;
                calInfo.setCurrentDay(days);
                int calMonth = calInfo.getCurrentMonth();
                int calYear = calInfo.getCurrentYear();
                Time time = new Time();
                time.set(0, 0, 0, days, calMonth - 1, calYear);
                calInfo.setCurrentDayMillis(time.normalize(true));
                // Saved so onResume can restore this month after returning from Day.
                currentMonth = calInfo.getCurrentMonth();
                currentYear = calInfo.getCurrentYear();
                startActivity(new Intent(getApplicationContext(), Day.class));
            }
        }
    }

    /**
     * Called repeatedly while the forward button is held; each call advances one month, returns to
     * the first page and rebuilds.
     */
    public class ForwardLongListener implements RepeatingButton.RepeatListener{
        @Override
        public void onRepeat(View view, long duration, int repeatCount) {
            calInfo.setNextMonth();
            mScrollLayout.setToScreen(0);//This method is different form setCurrentScreen
            upDateUI();
        }
    }
    
    /**
     * Called repeatedly while the backward button is held; each call goes back one month, returns
     * to the first page and rebuilds.
     */
    public class BackwardLongListener implements RepeatingButton.RepeatListener{
        @Override
        public void onRepeat(View view, long duration, int repeatCount) {
            calInfo.setPreviousMonth();
            mScrollLayout.setToScreen(0);//This method is different form setCurrentScreen
            upDateUI();
        }
        
    }
    

    /**
     * touchFlg false hides all four images. A positive scrollValue shows the _l pair sized by the
     * value, a negative one the _r pair sized by its magnitude, and bringToFront keeps them above
     * the pages.
     */
    public void onOverScroll(boolean touchFlg, float scrollValue) {   
        if(!touchFlg) {
            overscrollGlow.setVisibility(View.INVISIBLE);
            overscrollEdge.setVisibility(View.INVISIBLE);
            underscrollEdge.setVisibility(View.INVISIBLE);
            underscrollGlow.setVisibility(View.INVISIBLE);
        } else {
            if (scrollValue > 0) {
                scaleEdges(overscrollEdge,overscrollGlow,scrollValue);              
                overscrollGlow.setVisibility(View.VISIBLE);
                overscrollEdge.setVisibility(View.VISIBLE);
                overscrollGlow.bringToFront();
                overscrollEdge.bringToFront();
    		} else {
    		    scaleEdges(underscrollEdge,underscrollGlow,-scrollValue);
    		    underscrollEdge.setVisibility(View.VISIBLE);
    		    underscrollGlow.setVisibility(View.VISIBLE);
    		    underscrollEdge.bringToFront();
    		    underscrollGlow.bringToFront();
    	    }
        }
    }
    
    /**
     * Converts a scroll distance into widths: glow gets half of it capped at MAX_GLOW_SIZE, edge a
     * twentieth capped at MAX_EDGE_SIZE. E.g. 100 gives glow 50 and edge 5; 400 gives glow 200
     * capped to 93 and edge 20 capped to 11.
     */
    private static void scaleEdges(ImageView edge,ImageView glow,float value){
        float height2 = value / 2;
        value /= 20 ;
        if(height2 > MAX_GLOW_SIZE){
            height2 = MAX_GLOW_SIZE;
        }
        if(value > MAX_EDGE_SIZE){
            value = MAX_EDGE_SIZE;
        }
        setwidth(edge, value);
        setwidth(glow, height2);
    }
    
    /**
     * The height argument becomes the view's layout width, truncated from float to int.
     */
    private static void setwidth(ImageView edge,float height){
        ViewGroup.LayoutParams params = edge.getLayoutParams();
        params.width = (int)height;
        edge.setLayoutParams(params);
    }
    
    /**
     * Returns the instance set by the latest onCreate, or null before any creation or once that
     * instance is destroyed.
     */
    public static Days getInstance() {
        return mDays;
    }
}
