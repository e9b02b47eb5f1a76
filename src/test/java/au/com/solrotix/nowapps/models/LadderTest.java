package au.com.solrotix.nowapps.models;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import au.com.solrotix.nowapps.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LadderTest{

	private static String row(int team, String division){
		String info = division == null ? "" : ",\"info\":{\"division\":{\"id\":" + (division.equals("East") ? 1 : 2) + ",\"displayName\":\"" + division + "\"}}";
		return "{\"row\":{\"col\":[{\"team\":{\"id\":" + team + "}},12.0,4.0]" + info + "}}";
	}

	@Test
	public void rowsGroupIntoAdjacentDivisionsAfterTheHeader(){
		Ladder ladder = Ladder.getInstance();
		ladder.bindData(Utils.jsonToMap(("{\"finalists\":2,\"data\":[{\"row\":{\"col\":[{\"short\":\"Team\"}]}},"
				+ row(1, "East") + "," + row(2, "East") + "," + row(3, "West") + "," + row(4, "West") + "," + row(5, "West") + "]}").getBytes()));
		assertEquals(5, ladder.getTableData().getRows().size());
		assertTrue(ladder.hasDivisions());
		assertEquals(2, ladder.getDivisions().size());
		assertEquals("West", ladder.getDivisions().get(1).getDivisionName());
		assertEquals(3, ladder.getDivisions().get(1).getRows().size());
		assertEquals(0, ladder.getDivisionIndexForLadderPosition(1));
		assertEquals(1, ladder.getDivisionIndexForLadderPosition(2));
		assertEquals(-1, ladder.getDivisionIndexForLadderPosition(5));
		assertEquals(2, ladder.getFinalists());
		// Aussie rules shows its own columns
		assertArrayEquals(new int[]{0, 1, 3, 4, 5, 9, 10, 11}, ladder.getRequiredColumnIndexes());

		ladder.bindData(Utils.jsonToMap(("{\"data\":[{\"row\":{\"col\":[]}}," + row(1, null) + "]}").getBytes()));
		assertEquals(1, ladder.getTableData().getRows().size());
		assertFalse(ladder.hasDivisions());
		assertEquals(-1, ladder.getDivisionIndexForLadderPosition(0));
	}
}
