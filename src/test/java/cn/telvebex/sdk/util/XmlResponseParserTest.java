/*
 * Feeds text through CommonUtil.parseResponse and checks which object comes back for each input
 * form. The forms are an XML consumer code list, a \r-separated key=value line form, an XML
 * response element, and a body containing "gameplayer". Specs for the code list and its items are
 * registered once before any test, and the list test relies on them. An XML root the parser does
 * not know yields null.
 */
package cn.telvebex.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.util.List;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.telvebex.gamebilling.consumerlist.ConsumerCodeList;
import cn.telvebex.gamebilling.request.ConsumerCodeInfo;
import cn.telvebex.sdk.model.ParsedNode;
import cn.telvebex.sdk.response.Result;

/** The server and asset formats, read through CommonUtil.parseResponse. */
@RunWith(RobolectricTestRunner.class)
public class XmlResponseParserTest {

	@BeforeClass
	public static void registerSpecs() {
		// Registration runs once per class, so both specs are present before the first parse of
		// their tags.
		ParsedNode.register(ConsumerCodeInfo.createResources());
		ParsedNode.register(ConsumerCodeList.createResources());
	}

	private static Object parse(String text) {
		// getBytes uses the platform charset. Every input here is ASCII, so the bytes are the same
		// under any common default.
		return CommonUtil.parseResponse(text.getBytes());
	}

	@Test
	public void consumerCodeListGivesEveryCodeWithItsPrice() throws Exception {
		// The second item has no name and a non-numeric price. Expecting a price value of 0 shows
		// a bad price reads as 0 without throwing.
		ConsumerCodeList list = (ConsumerCodeList) parse("<consumercodelist>"
				+ "<consumercodeinfo><consumercode>000000000001</consumercode><consumername>Full</consumername><price>600</price></consumercodeinfo>"
				+ "<consumercodeinfo><consumercode>000000000002</consumercode><price>abc</price></consumercodeinfo>"
				+ "</consumercodelist>");
		List items = list.getConsumerCodeList();
		assertEquals(2, items.size());
		ConsumerCodeInfo first = (ConsumerCodeInfo) items.get(0);
		assertEquals("000000000001", first.getConsumerCode());
		assertEquals("Full", first.getConsumerName());
		assertEquals(600, first.getPriceValue());
		assertEquals("000000000002", ((ConsumerCodeInfo) items.get(1)).getConsumerCode());
		assertEquals(0, ((ConsumerCodeInfo) items.get(1)).getPriceValue());

		// written back, the list and its items make one well-formed document
		String xml = list.toXml();
		// Re-parsing toXml's output proves it is well-formed: a pull parser throws on malformed
		// XML before reaching END_DOCUMENT. Counting the consumercodeinfo start tags checks both
		// items were written, and the xml is the failure message.
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		int written = 0;
		for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			written += event == XmlPullParser.START_TAG && parser.getName().equals("consumercodeinfo") ? 1 : 0;
		}
		assertEquals(xml, 2, written);
	}

	@Test
	public void lineFormSucceedsOnlyForHRetZero() {
		// Lines split on \r. hRet=0 gives status 0, with the status value "1800" as the message,
		// and hRet=5 gives -1.
		Result paid = (Result) parse("hRet=0\rstatus=1800");
		assertEquals(0, paid.getStatus());
		assertEquals("1800", paid.getMessage());
		assertEquals(-1, ((Result) parse("hRet=5\rstatus=unpaid")).getStatus());
		// "hRet" wins over "gameplayer"
		assertEquals(-1, ((Result) parse("hRet=x\rstatus=gameplayer")).getStatus());
	}

	@Test
	public void xmlResultCarriesItsStatusAndMessage() {
		Result result = (Result) parse("<response><status>3</status><message>no balance</message></response>");
		assertEquals(3, result.getStatus());
		assertEquals("no balance", result.getMessage());
		// An unknown root element gives null instead of a Result.
		assertNull(parse("<unknown><status>0</status></unknown>"));
	}

	@Test
	public void gameplayerBodyIsSuccess() {
		// A body containing "gameplayer" counts as success (status 0) and keeps that text in its
		// message.
		Result result = (Result) parse("<html>gameplayer 1234</html>");
		assertEquals(0, result.getStatus());
		assertTrue(result.getMessage().contains("gameplayer"));
	}
}
