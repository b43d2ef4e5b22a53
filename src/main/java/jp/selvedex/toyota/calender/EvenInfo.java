/*
 * Holds one calendar event's title, all-day flag, start, end and colour exactly as passed to its
 * setters; start, end and colour are kept as strings, and the all-day flag has no getter.
 */
package jp.selvedex.toyota.calender;

public class EvenInfo {
	
	private String title;
	private boolean allDay;
	private String dtstart;
	private String dtend;
	private String color;
	
	public void setTitle(String title){
		this.title = title;
	}
	public String getTitle(){
		return title;
	}
	public void setAllDay(boolean allDay){
		this.allDay = allDay;
	}
	public void setDtStart(String dtstart){
		this.dtstart = dtstart;
	}
	public String getDtStart(){
		return dtstart;
	}
	public void setDtEnd(String dtend){
		this.dtend = dtend;
	}
	public String getDtEnd(){
		return dtend;
	}
	public void setColor(String color){
		this.color = color;
	}
	public String getColor(){
		return color;
	}
}
