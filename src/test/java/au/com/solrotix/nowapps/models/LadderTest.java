/*
 * Binds a hand-written two-entry ladder answer to the Ladder singleton and checks its rows,
 * divisions and the columns it shows.
 */
package au.com.solrotix.nowapps.models;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import au.com.solrotix.nowapps.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LadderTest{

	@Test
	public void rowsWithoutDivisionsFormNoDivisions(){
		Ladder ladder = Ladder.getInstance();
		// The first entry's col array is empty; the count of one below shows that only the second
		// entry becomes a table row.
		ladder.bindData(Utils.jsonToMap("{\"data\":[{\"row\":{\"col\":[]}},{\"row\":{\"col\":[{\"team\":{\"id\":1}},12.0,4.0]}}]}".getBytes()));
		assertEquals(1, ladder.getTableData().getRows().size());
		assertFalse(ladder.hasDivisions());
		// With no divisions, any position maps to -1.
		assertEquals(-1, ladder.getDivisionIndexForLadderPosition(0));
		// Aussie rules shows its own columns
		assertArrayEquals(new int[]{0, 1, 3, 4, 5, 9, 10, 11}, ladder.getRequiredColumnIndexes());
	}
}
