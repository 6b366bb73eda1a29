package md.qsystems;

import android.content.res.XmlBlock;
import android.content.res.XmlResourceParser;

import org.robolectric.res.android.DataType;
import org.robolectric.res.android.ResourceTypes.ResStringPool_header;
import org.robolectric.res.android.ResourceTypes.ResXMLTree_attrExt;
import org.robolectric.res.android.ResourceTypes.ResXMLTree_endElementExt;
import org.robolectric.res.android.ResourceTypes.ResXMLTree_header;
import org.robolectric.res.android.ResourceTypes.ResXMLTree_node;
import org.robolectric.res.android.ResourceTypes.Res_value;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/** A layout element compiled in code, as aapt would: views read only compiled XML, and tests ship no layouts. */
public class TestXml {

	/** One element with string attributes as (namespace, name, value) triples; the parser stands before it. */
	public static XmlResourceParser element(String tag, String... attributes) {
		// The whole element, string pool included, must fit in 8192 bytes.
		ByteBuffer buf = ByteBuffer.allocate(8192).order(ByteOrder.LITTLE_ENDIAN);
		ResStringPool_header.Writer pool = new ResStringPool_header.Writer();
		ResXMLTree_attrExt.Writer start = new ResXMLTree_attrExt.Writer(buf, pool, null, tag);
		// Attributes come in threes. A count that is not a multiple of 3 reads past the array and
		// throws.
		for (int i = 0; i < attributes.length; i += 3) {
			// One pool index serves both as the raw value and as the typed string value.
			int value = pool.string(attributes[i + 2]);
			start.attr(pool.string(attributes[i]), pool.string(attributes[i + 1]), value,
					new Res_value((byte) DataType.STRING.code(), value), attributes[i + 1]);
		}
		ResXMLTree_endElementExt.Writer end = new ResXMLTree_endElementExt.Writer(buf, pool, null, tag);
		ResXMLTree_header.write(buf, pool, () -> {
			ResXMLTree_node.write(buf, 0x0102, start::write); // start and end element chunks
			ResXMLTree_node.write(buf, 0x0103, end::write);
		});
		Object block = ReflectionHelpers.callConstructor(XmlBlock.class,
				ClassParameter.from(byte[].class, Arrays.copyOf(buf.array(), buf.position())));
		// XmlBlock is a hidden Android class, so it is built and asked for a parser by reflection.
		return ReflectionHelpers.callInstanceMethod(block, "newParser");
	}

	/** The element's attributes, for a view constructor. */
	public static XmlResourceParser attrs(String... attributes) throws Exception {
		// The first next() reports the document start and the second the start tag. Attributes can
		// be read only at the start tag.
		XmlResourceParser parser = element("View", attributes);
		parser.next();
		parser.next();
		return parser;
	}
}
