package au.com.solrotix.nowapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonParsingTest{

	@Test
	public void valuesKeepTheirTypesAndNesting(){
		JsonObject json = Utils.jsonToMap(("{\"id\":7,\"cell\":12.0,\"odds\":1.85,\"name\":\"Cats\",\"none\":null,\"live\":true,"
				+ "\"team\":{\"id\":3},\"rows\":[{\"v\":1},{\"v\":2.5}]}").getBytes());
		assertEquals(Integer.valueOf(7), json.get("id"));
		assertEquals(7, json.getInt("id"));
		assertEquals(Double.valueOf(12.0), json.get("cell"));
		assertEquals(1.85, json.getDouble("odds"), 0);
		assertEquals("Cats", json.getString("name"));
		assertTrue(json.containsKey("none"));
		assertNull(json.get("none"));
		assertEquals(3, json.getObject("team").getInt("id"));
		JsonArray<JsonObject> rows = json.getArrayOfObjects("rows");
		assertSame(json.get("rows"), rows);
		assertEquals(2, rows.size());
		assertEquals(2.5, rows.getObject(1).getDouble("v"), 0);
		JsonArray array = Utils.jsonToArray("[1, 2.0, [3]]".getBytes());
		assertEquals(Integer.valueOf(1), array.get(0));
		assertEquals(2.0, array.getDouble(1), 0);
		assertTrue(array.get(2) instanceof JsonArray);
	}

	@Test
	public void httpClientTagsParsedJsonWithTheDigestOfTheBody() throws Exception{
		byte[] body = "{\"a\":[1]}".getBytes();
		JsonObject object = Utils.jsonToMap(body);
		JsonArray array = object.getArray("a");
		Method bind = HTTPClient.class.getDeclaredMethod("bindEntityTagFromResponse", byte[].class, Object.class);
		bind.setAccessible(true);
		bind.invoke(HTTPClient.getInstance(), body, object);
		bind.invoke(HTTPClient.getInstance(), body, array);
		String md5 = new BigInteger(1, MessageDigest.getInstance("MD5").digest(body)).toString(16);
		assertEquals(md5, object.getEntityTag());
		assertEquals(md5, array.getEntityTag());
	}
}
