package com.zenrora.infrastructure.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

/**
 * XML处理类
 * 
 */
public class Dom4jUtil {

	/**
	 * 创建不解析外部实体的SAXReader
	 * 
	 * @return SAXReader
	 * @throws DocumentException
	 *             DocumentException
	 */
	private static SAXReader createSecureReader() throws DocumentException {
		// External general and parameter entities and external DTDs are not loaded. A parser that
		// rejects one of these features causes a DocumentException instead of a reader without it.
		SAXReader reader = new SAXReader();
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			throw new DocumentException(e.getMessage(), e);
		}
		return reader;
	}

	/**
	 * 文件转换为Document
	 * 
	 * @param xmlfilepath
	 *            String 文件地址
	 * @return Document Document
	 * @throws DocumentException
	 *             DocumentException
	 */
	public static Document xmlFileToXMLDocument(String xmlfilepath) throws DocumentException {
		// Every parse in this class goes through createSecureReader, so all parsing uses the same
		// reader settings.
		SAXReader reader = createSecureReader();
		Document document = reader.read(new File(xmlfilepath));
		return document;
	}

	public static Document xmlFileToXMLDocument(InputStream input) throws DocumentException {
		SAXReader reader = createSecureReader();
		Document document = reader.read(input);
		return document;
	}

	/**
	 * String转换为Document
	 * 
	 * @param xmlStr
	 *            String xml
	 * @return Document
	 * 
	 * @throws DocumentException
	 *             DocumentException
	 */
	public static Document strToXMLDocment(String xmlStr) throws DocumentException {
		return createSecureReader().read(new StringReader(xmlStr));
	}

	public static Document createDocument() {
		return DocumentHelper.createDocument();
	}

	/**
	 * Document转换为String
	 * 
	 * @param document
	 *            Document
	 * @return String
	 */
	public static String XMLDocumentToStr(Document document) {
		return document.asXML();
	}

	/**
	 * Note:取xml文件的某个节点数据
	 * 
	 * @param xml
	 *            String
	 * @param xpath
	 *            String
	 * @return String
	 * @throws DocumentException
	 *             DocumentException
	 */
	public static String selectSingleNodeText(String xml, String xpath) throws DocumentException {
		Document doc = strToXMLDocment(xml);
		// dom4j's selectSingleNode returns null when nothing matches, and so does this method.
		Node node = doc.selectSingleNode(xpath);
		return null == node ? null : node.getText();
	}

	/**
	 * Note:将根节点下各子元素的非空文本按元素名放入Map
	 * 
	 * @param document
	 *            Document
	 * @return map
	 */
	public static Map buildMap(Document document) {
		// Reads only direct children of the root. Elements whose trimmed text is blank are
		// skipped, and a repeated name keeps the last value, e.g. <r><a> x </a><b/><a>y</a></r>
		// gives {a=y}.
		Map map = new HashMap();
		Element root = document.getRootElement();
		Iterator it = root.elementIterator();
		while (it.hasNext()) {
			Element ele = (Element) it.next();
			if (!"".equals(ele.getTextTrim())) {
				map.put(ele.getName(), ele.getTextTrim());
			}
		}
		return map;
	}

	/**
	 * 格式化XML
	 * 
	 * @param xml
	 * @param isCompact
	 *            true:压缩；false:格式化
	 * @return
	 * @throws DocumentException
	 * @throws IOException
	 */
	public static String format(String xml, boolean isCompact) throws IOException, DocumentException {
		Document document = createSecureReader().read(new StringReader(xml));
		// Compact removes the whitespace between elements; pretty print indents.
		OutputFormat format = isCompact ? OutputFormat.createCompactFormat() : OutputFormat.createPrettyPrint();
		// The output goes to a String, so the encoding only sets the declared encoding in the XML
		// header.
		format.setEncoding("UTF-8");
		StringWriter stringWriter = new StringWriter();
		XMLWriter writer = new XMLWriter(stringWriter, format);
		writer.write(document);
		writer.flush();
		// The buffer is read after flush, so it already holds the whole document before the writer
		// is closed.
		String requestXML = stringWriter.getBuffer().toString();
		writer.close();
		return requestXML;
	}

}
