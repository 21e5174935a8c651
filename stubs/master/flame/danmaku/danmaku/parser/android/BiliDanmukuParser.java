// Stand-in for DanmakuFlameMaster 0.3.x (not served): reads Bilibili danmaku XML.
package master.flame.danmaku.danmaku.parser.android;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import android.util.Xml;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.DanmakuFactory;

/**
 * Each {@code <d p="time,type,size,color,...">text</d>} becomes a danmaku: time in seconds (a
 * float) turned into milliseconds, the type, the text size and the RGB colour (made opaque).
 * Elements of a type that cannot be shown are skipped; reading stops at the first malformed part.
 */
public class BiliDanmukuParser extends BaseDanmakuParser {

	@Override
	protected Danmakus parse() {
		Danmakus result = new Danmakus();
		if (mDataSource == null) {
			return result;
		}
		try {
			XmlPullParser xml = Xml.newPullParser();
			xml.setInput((InputStream) mDataSource.data(), "UTF-8");
			for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
				if (event != XmlPullParser.START_TAG || !"d".equals(xml.getName())) {
					continue;
				}
				String p = xml.getAttributeValue(null, "p");
				String text = xml.nextText();
				if (p == null) {
					continue;
				}
				String[] values = p.split(",");
				if (values.length < 4) {
					continue;
				}
				BaseDanmaku item = DanmakuFactory.createDanmaku(Integer.parseInt(values[1].trim()));
				if (item == null) {
					continue;
				}
				item.time = (long) (Float.parseFloat(values[0].trim()) * 1000);
				item.textSize = Float.parseFloat(values[2].trim());
				item.textColor = (int) Long.parseLong(values[3].trim()) | 0xFF000000;
				item.text = text;
				result.addItem(item);
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return result;
	}
}
