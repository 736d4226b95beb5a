package com.rallemex.palette;

import com.rallemex.util.ImageProvider;
import com.rallemex.util.Translator;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ResourceBundle;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Reads and writes palette files. One format serves contributed files, the saved palette, imports
 * and exports:
 * <pre>
 * &lt;palette&gt;
 *   &lt;category label="%key or text"&gt;
 *     &lt;snippet label="%key or text" icon="image name"&gt;template pattern&lt;/snippet&gt;
 *   &lt;/category&gt;
 * &lt;/palette&gt;
 * </pre>
 * Labels starting with % are translated on reading; labels are written as shown, a leading % doubled.
 */
public class PaletteReader {
    private static final String T_PALETTE = "palette"; //$NON-NLS-1$
    private static final String T_CATEGORY = "category"; //$NON-NLS-1$
    private static final String T_SNIPPET = "snippet"; //$NON-NLS-1$
    private static final String A_LABEL = "label"; //$NON-NLS-1$
    private static final String A_ICON = "icon"; //$NON-NLS-1$

    /**
     * Reads a palette. Icons are looked up by name in images, which may be null, as may
     * translations. A file that is not a palette gives an IOException.
     */
    public Palette read(InputStream input, ResourceBundle translations, ImageProvider images) throws IOException {
        Element root;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // do not resolve external entities
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
            root = factory.newDocumentBuilder().parse(input).getDocumentElement();
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException(e.getMessage(), e);
        }
        if (!T_PALETTE.equals(root.getTagName()))
            throw new IOException("Not a palette file: <" + root.getTagName() + ">"); //$NON-NLS-1$ //$NON-NLS-2$

        Translator translator = new Translator(translations);
        Palette palette = new Palette();
        for (Node c = root.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (!isElement(c, T_CATEGORY))
                continue;
            PaletteCategory category = new PaletteCategory();
            category.setLabel(translator.translate(getAttribute((Element) c, A_LABEL)));
            for (Node s = c.getFirstChild(); s != null; s = s.getNextSibling()) {
                if (!isElement(s, T_SNIPPET))
                    continue;
                PaletteSnippet snippet = new PaletteSnippet();
                snippet.setLabel(translator.translate(getAttribute((Element) s, A_LABEL)));
                String icon = getAttribute((Element) s, A_ICON);
                snippet.setIconURL(icon);
                if (icon != null && images != null)
                    snippet.setIcon(images.getImage(icon));
                PaletteSnippet.Text text = new PaletteSnippet.Text();
                text.appendContent(s.getTextContent());
                snippet.setNode(text);
                category.addSnippet(snippet);
            }
            palette.addCategory(category);
        }
        return palette;
    }

    /**
     * Writes the palette in the format read by {@link #read}; the stream is left open.
     */
    public void write(OutputStream output, Palette palette) throws IOException {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = (Element) doc.appendChild(doc.createElement(T_PALETTE));
            for (PaletteCategory category : palette.getCategories()) {
                Element c = (Element) root.appendChild(doc.createElement(T_CATEGORY));
                setAttribute(c, A_LABEL, escape(category.getLabel()));
                for (PaletteSnippet snippet : category.getSnippets()) {
                    Element s = (Element) c.appendChild(doc.createElement(T_SNIPPET));
                    setAttribute(s, A_LABEL, escape(snippet.getLabel()));
                    setAttribute(s, A_ICON, snippet.getIconURL());
                    String source = snippet.toSource();
                    if (source != null)
                        s.appendChild(doc.createTextNode(source));
                }
            }
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8"); //$NON-NLS-1$
            transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2"); //$NON-NLS-1$ //$NON-NLS-2$
            transformer.transform(new DOMSource(doc), new StreamResult(output));
        } catch (ParserConfigurationException | TransformerException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    private static boolean isElement(Node node, String name) {
        return node.getNodeType() == Node.ELEMENT_NODE && name.equals(((Element) node).getTagName());
    }

    private static String getAttribute(Element element, String name) {
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }

    /**
     * Keeps a label that starts with % from being taken as a key when read back.
     */
    private static String escape(String label) {
        return label != null && label.startsWith("%") ? "%" + label : label; //$NON-NLS-1$ //$NON-NLS-2$
    }

    private static void setAttribute(Element element, String name, String value) {
        if (value != null)
            element.setAttribute(name, value);
    }
}
