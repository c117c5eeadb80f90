package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class JsonTest {

	@Test
	public void parsesNestedObjectsAndArrays() {
		JsonObject json = new JsonObject(
				"{\"id\": 12, \"user\": {\"name\": \"\\u5f20\\u4e09\", \"tags\": [\"a\", {\"b\": true}]}, \"n\": null}");
		assertEquals(12, json.getInt("id"));
		assertEquals("12", json.getString("id"));
		JsonObject user = json.getObject("user");
		assertEquals("张三", user.getString("name"));
		JsonArray tags = user.getArray("tags");
		assertEquals(2, tags.size());
		assertEquals("a", tags.get(0));
		assertTrue(tags.getObject(1).getBoolean("b"));
		assertNull(json.getString("n"));
		assertNull(json.getString("missing"));
		assertNull(json.getArray("missing"));
		assertEquals(0, json.getInt("missing"));
		assertEquals(7, new JsonObject("{\"count\":\"7\"}").getInt("count"));
	}

	@Test
	public void nestedValueReadAsTextIsItsJson() {
		JsonObject json = new JsonObject("{\"at\": [{\"id\": 1, \"name\": \"x\\\"y\"}], \"data\": {\"k\": [1, 2]}}");
		assertEquals("[{\"id\":1,\"name\":\"x\\\"y\"}]", json.getString("at"));
		assertEquals("{\"k\":[1,2]}", json.getString("data"));
		assertEquals("x\"y", new JsonArray(json.getString("at")).getObject(0).getString("name"));
		assertEquals("{\"id\":1,\"name\":\"x\\\"y\"}", new JsonArray(json.getString("at")).get(0));
	}

	@Test
	public void buildsCompactEscapedText() {
		JsonObject json = new JsonObject().put("text", "a\"b\\c\nd\te\u0001").put("n", 3)
				.put("list", new JsonArray().add("x").add(new JsonObject().putBoolean("ok", false)));
		assertEquals("{\"text\":\"a\\\"b\\\\c\\nd\\te\\u0001\",\"n\":3,\"list\":[\"x\",{\"ok\":false}]}",
				json.toString());
		assertEquals(json.toString(), new JsonObject(json.toString()).toString());
	}

	@Test
	public void failureMessageComesOutAsSent() throws Exception {
		assertEquals("请求失败", ApiRequest.decodeResponse("{\"msg\":\"请求失败\"}".getBytes("UTF-8")));
		assertEquals("", ApiRequest.decodeResponse("{\"msg\":\"\"}".getBytes("UTF-8")));
	}

	@Test
	public void malformedTextThrowsUncheckedJsonException() {
		String[] bad = { "{\"a\":1", "{\"a\" 1}", "[1,]", "{\"a\":tru}", "", "{} x", "{'a':1}" };
		for (int i = 0; i < bad.length; i++) {
			try {
				new JsonObject(bad[i]);
				fail("parsed: " + bad[i]);
			} catch (JsonException e) {
				assertTrue(e instanceof DataTransferException);
				assertTrue(e instanceof RuntimeException);
			}
		}
		try {
			new JsonArray("[1, 2");
			fail();
		} catch (DataTransferException e) {
			assertFalse(e.getMessage().length() == 0);
		}
	}
}
