package au.com.solrotix.nowapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest{

	@Test
	public void ordinalSuffixes(){
		int[] numbers = {1, 2, 3, 4, 11, 12, 13, 21, 22, 23, 101, 111, 112};
		String[] suffixes = {"st", "nd", "rd", "th", "th", "th", "th", "st", "nd", "rd", "st", "th", "th"};
		for(int i = 0; i < numbers.length; i++){
			assertEquals(String.valueOf(numbers[i]), suffixes[i], Utils.getOrdinalStringFromInteger(numbers[i]));
		}
	}

	@Test
	public void sameDayComparesCalendarDaysAndRejectsNull(){
		Calendar calendar = Calendar.getInstance();
		calendar.set(2026, Calendar.MARCH, 14, 0, 5);
		Date morning = calendar.getTime();
		calendar.set(2026, Calendar.MARCH, 14, 23, 55);
		Date night = calendar.getTime();
		calendar.set(2026, Calendar.MARCH, 15, 0, 1);
		Date nextDay = calendar.getTime();
		assertTrue(Utils.isSameDay(morning, night));
		assertFalse(Utils.isSameDay(night, nextDay));
		assertFalse(Utils.isSameDay(null, night));
		assertFalse(Utils.isSameDay(night, null));
	}
}
