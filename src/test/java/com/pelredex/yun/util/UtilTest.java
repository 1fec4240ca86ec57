/*
 * Exercises the project's date, string and UI-colour helpers, plus Android telephony and build
 * properties, by calling them and printing results to standard output. No method asserts anything,
 * so a test fails only if a call throws. Extending AndroidTestCase provides getContext, which the
 * telephony test uses to reach the system service. The test methods share no results, so their
 * order does not matter.
 */
package com.pelredex.yun.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.test.AndroidTestCase;
import android.util.DisplayMetrics;

import com.pelredex.yun.common.util.DateUtil;
import com.pelredex.yun.common.util.FileUtils;
import com.pelredex.yun.common.util.StringUtils;
import com.pelredex.yun.common.util.UIHelperUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 测试utils里面的所有功能是否真,这里不做覆盖测试
 *
 */
public class UtilTest extends AndroidTestCase 
{

	StringUtils stringUtil = new StringUtils();
	FileUtils fileUtil = new FileUtils();

	public static void testDateUtil()
	{
		System.out.println(StringUtils.friendly_date("2013-01-22 23:59:59"));
		System.out.println(DateUtil.getFormatDateTime(new Date(), "yyyy年MM月dd日 HH时mm分ss秒"));
		System.out.println(DateUtil.isLeapYear(new Date()));
		Calendar cal = Calendar.getInstance();
		System.out.println(DateUtil.isInToday(cal.getTime()));
		Calendar cal2 = Calendar.getInstance();
		// Calendar months are zero-based, so 6 means July; only year, month and day change, and
		// the current time of day is kept.
		cal2.set(2011, 6, 5);
		System.out.println(DateUtil.isSameDay(cal.getTime(), cal2.getTime()));
		System.out.println(DateUtil.getWeekString(new Date()));
		// The pattern must match the string below exactly, otherwise parse throws ParseException;
		// the catch keeps the method going so the later week and add calls still run.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String fullString = "2011-06-03 22:37:20";
		Date fulldate;
		try {
			fulldate = df.parse(fullString);
			// Counts days from 2011-06-03 22:37:20 up to the moment captured in cal.
			System.out.println(DateUtil.getBetweenDays(fulldate, cal.getTime()));
			System.out.println(DateUtil.getAgoTimeString(fulldate));
			System.out.println(DateUtil.isWeeks(fulldate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		System.out.println(DateUtil.getThisWeekBeginTimeString("yyyy年MM月dd日"));
		System.out.println(DateUtil.getThisWeekEndTimeString("yyyy年MM月dd日"));
		// Each add helper is called with a positive and a negative offset to cover moving forward
		// and backward.
		System.out.println(DateUtil.addDays(new Date(), 3));
		System.out.println(DateUtil.addDays(new Date(), -3));
		System.out.println(DateUtil.addMonths(new Date(), 2));
		System.out.println(DateUtil.addMonths(new Date(), -2));
		System.out.println(DateUtil.addYears(new Date(), 1));
		System.out.println(DateUtil.addYears(new Date(), -1));
	}

	public void testStringUtil() throws Exception
	{
		// Return values are discarded; the method declares throws Exception, so any exception from
		// these helpers fails the test.
		StringUtils.toDate("2012-12-03 12:12:12");
		StringUtils.friendly_time("2012-12-04 08:12:12");
		StringUtils.isToday("2012-12-03 08:12:12");
		// A whitespace-only string is passed to exercise the blank-input case.
		StringUtils.isEmpty("  ");
		System.out.println("--------------------------");
	}
	
	public void testFileUtil() throws Exception 
	{

	}
	
	public void testPhoneParams()
	{
		// getSystemService with TELEPHONY_SERVICE returns a TelephonyManager, hence the cast.
		TelephonyManager tm = (TelephonyManager)getContext().getSystemService(Context.TELEPHONY_SERVICE);
		
		// Each label begins with a newline so the single print at the end shows one property per
		// line; any getter returning null is concatenated as the text "null".
		String DeviceId = "\nDeviceId(IMEI) = " + tm.getDeviceId();
		 
		 String DeviceSoftwareVersion = "\nDeviceSoftwareVersion = " + tm.getDeviceSoftwareVersion();
		 
		 String Line1Number = "\nLine1Number = " + tm.getLine1Number();
		 
		 String NetworkCountryIso = "\nNetworkCountryIso = " + tm.getNetworkCountryIso();
		 
		 String NetworkOperator = "\nNetworkOperator = " + tm.getNetworkOperator();
		 
		 String NetworkOperatorName = "\nNetworkOperatorName = " + tm.getNetworkOperatorName();
		 
		 // getNetworkType and getPhoneType return int codes, which are printed unconverted.
		 String NetworkType = "\nNetworkType = " + tm.getNetworkType();
		 
		 String PhoneType = "\nPhoneType = " + tm.getPhoneType();
		 
		 String SimCountryIso = "\nSimCountryIso = " + tm.getSimCountryIso();
		 
		 String SimOperator = "\nSimOperator = " + tm.getSimOperator();
		 
		 String SimOperatorName = "\nSimOperatorName = " + tm.getSimOperatorName();
		 
		 String SimSerialNumber = "\nSimSerialNumber = " + tm.getSimSerialNumber();
		 
		 String SimState = "\nSimState = " + tm.getSimState();
		 
		 String SubscriberId = "\nSubscriberId(IMSI) = " + tm.getSubscriberId();
		 
		 String VoiceMailNumber = "\nVoiceMailNumber = " + tm.getVoiceMailNumber();
		 
		 Build build1 = new Build();
		 // The Build fields are static and joined with no separators, so the values run together
		 // in the output.
		 System.out.println("info"+build1.BOARD+build1.BOOTLOADER+build1.CPU_ABI+build1.CPU_ABI2+build1.DEVICE+build1.DISPLAY+
				 			build1.FINGERPRINT+build1.HARDWARE+build1.HOST+build1.ID+build1.MANUFACTURER+build1.MODEL+
				 			build1.PRODUCT+build1.RADIO+build1.TAGS+build1.TIME+build1.TIME+build1.TYPE+build1.UNKNOWN+build1.USER);
		 
		 DisplayMetrics dm = new DisplayMetrics();  
		 System.out.println(dm.widthPixels+"--"+dm.heightPixels);
		 
		 System.out.println(
				DeviceId
			   +DeviceSoftwareVersion
			   +Line1Number
			   +NetworkCountryIso
			   +NetworkOperator
			   +NetworkOperatorName
			   +NetworkType
			   +PhoneType
			   +SimCountryIso
			   +SimOperator
			   +SimOperatorName
			   +SimSerialNumber
			   +SimState
			   +SubscriberId
			   +VoiceMailNumber
    	       );
	}


	public void testColors()
	{
		List<Integer> intL = new ArrayList<Integer>();
		// Collects the results for inputs 0 through 9; each pass appends one element, so the
		// printed size is 10.
		for(int i=0; i< 10; i++)
		{
		   intL.add(UIHelperUtil.setYunposColor(i));
		}
		System.out.println(intL.size());
		
	}

}
