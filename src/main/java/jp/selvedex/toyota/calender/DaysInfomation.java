package jp.selvedex.toyota.calender;

/**
 * A day of the month view; Days declares a list of them.
 */
public class DaysInfomation {
}
