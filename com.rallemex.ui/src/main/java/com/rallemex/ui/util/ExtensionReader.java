/*
 * Loads per-editor snippet palettes and descriptor sets from the editor configuration extension
 * point, and keeps user-edited palettes as XML files in the plug-in state area. getConfiguration
 * gathers the include elements for an editor id and a child category. The public getters then fold
 * each include's contributed file into one result: readSnippets merges palette categories, and
 * readDescriptors parses XML through DescriptorHandler and merges the Descriptors. getPalette
 * prefers a saved palette file over the extension point, and writePalette writes to the same
 * location that getPaletteStore resolves. Image descriptors are cached by URL string in a static
 * map shared by all callers.
 */
package com.rallemex.ui.util;

import com.rallemex.palette.Palette;
import com.rallemex.palette.PaletteReader;
import com.rallemex.ui.internal.DefaultImageProvider;
import com.rallemex.ui.internal.UIPlugin;
import com.rallemex.util.Debug;
import com.rallemex.util.ImageProvider;
import com.rallemex.util.StringUtils;
import com.rallemex.util.Translator;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.osgi.framework.Bundle;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class ExtensionReader {
	/**
	 * Appended to the palette id to name its saved file, so an id foo is stored as foo.xml under
	 * the state location.
	 */
	private static final String SNIPPETS_EXTENSION = "xml";
	private static final String EDITOR_EXTENSION_POINT = "com.rallemex.ui.editorConfigurations";
	
	/**
	 * Element and attribute names read from the extension-point configuration elements.
	 */
	private static final String T_SNIPPETS = "snippets";
	private static final String T_INCLUDE = "include";
	private static final String A_ID = "id";
	private static final String A_FILE = "file";
	private static final String A_TRANSLATIONS = "translations";
	private static final String A_IMAGE_PROVIDER = "imageProvider";

	/**
	 * Element and attribute names recognised by DescriptorHandler in contributed descriptor XML
	 * files.
	 */
	private static final String T_DESCRIPTORS = "descriptors";
	private static final String T_CATEGORY = "category";
	private static final String T_DESCRIPTOR = "descriptor";
	private static final String T_ATTR = "attr";
	private static final String T_ATTR_GROUP = "attrGroup";
	private static final String A_NAME = "name";
	private static final String A_REF = "ref";
	private static final String A_LABEL = "label";
	private static final String A_SELECT = "select";
	private static final String A_TYPE = "type";
	private static final String A_EDITABLE = "editable";
	private static final String A_CATEGORY = "category";
	private static final String A_ENUM = "enumeration";
	private static final String A_GRAMMAR = "grammar";
	private static final String A_DEFAULT = "default";
	private static final String A_CASE_SENSITIVE = "casesensitive";
	
	/**
	 * Maps a URL string to its descriptor. A malformed URL is cached as the missing-image
	 * descriptor, so it is logged only the first time it is asked for.
	 */
	private static Map imageDescs = new HashMap();
	
	/**
	 * Returns null only for a null url. Otherwise it returns a descriptor that is created once per
	 * distinct string and reused on later calls.
	 */
	public static ImageDescriptor getImageDescriptor(String url) {
		if (url == null) return null;
		
		ImageDescriptor imageDesc = (ImageDescriptor) imageDescs.get(url);
		if (imageDesc == null) {
			URL imageURL = null;
			try {
				imageURL = new URL(url);
			} catch (MalformedURLException e) {
				UIPlugin.log(e);
			}
			
			// A malformed URL falls back to the missing-image descriptor instead of null.
			if (imageURL != null)
				imageDesc = ImageDescriptor.createFromURL(imageURL);
			else
				imageDesc = ImageDescriptor.getMissingImageDescriptor();
			
			imageDescs.put(url, imageDesc);
		}
		
		return imageDesc;
	}
	
	/**
	 * Resolves the palette for an editor id. A saved file in the state location wins; otherwise
	 * the palette is built from every snippets include contributed for that id. Returns null when
	 * neither source yields a palette, and read failures are logged rather than thrown.
	 */
	public static Palette getPalette(String id) {
		Palette palette = null;

		IFileStore store = getPaletteStore(id);
		// A directory at the file path counts as no saved palette, so the extension-point
		// contributions are used instead.
		if (store.fetchInfo().exists() && !store.fetchInfo().isDirectory()) {
			InputStream input = null;
			try {
				input = store.openInputStream(EFS.NONE, null);
				// Image providers declared by the contributions still apply to the saved file; see
				// the two-argument overload.
				palette = getPalette(id, input);
			} catch (CoreException e) {
				UIPlugin.log(e.getStatus());
			} catch (IOException e) {
				UIPlugin.log(e);
			} finally {
				if (input != null) {
					try {
						// A close failure is ignored because the palette has already been read by
						// this point.
						input.close();
					} catch (IOException e) {
					}
				}
			}
		} else {
			//read snippet configuration from extension point
			IConfigurationElement[] configs = getConfiguration(id, T_SNIPPETS);
			if (configs != null) {
				for (int i = 0; i < configs.length; i++) {
					try {
						// Each include is merged into the palette built so far: the first one that
						// parses becomes the base, and later ones add their categories. A failing
						// include is logged and skipped, so the remaining includes are still read.
						palette = readSnippets(palette, configs[i]);
					} catch (IOException e) {
						UIPlugin.log(e);
					}
				}
				// The id is set only after merging, because the palette object comes from the
				// first include's reader.
				if (palette != null) {
					palette.setId(id);
				}
			}
		}
		
		return palette;
	}
	
	/**
	 * Reads a palette from the stream using the image providers declared on the id's snippets
	 * includes. A provider is used only when exactly one include declares one; with zero or
	 * several, the palette gets none. For example, two includes that each name a provider give a
	 * list of size 2, so imageProvider stays null. Provider creation failures propagate as
	 * CoreException.
	 */
	public static Palette getPalette(String id, InputStream input) throws CoreException, IOException {
		List imageProviders = null;
		IConfigurationElement[] configs = getConfiguration(id, T_SNIPPETS);
		if (configs != null) {
			imageProviders = new ArrayList(configs.length);
			for(int i = 0; i < configs.length; i++) {
				IConfigurationElement config = configs[i];
				if (config.getAttribute(A_IMAGE_PROVIDER) != null) {
					ImageProvider provider = (ImageProvider)
					config.createExecutableExtension(A_IMAGE_PROVIDER);
					if (provider != null) {
						imageProviders.add(provider);
					}
				}
			}
		}

		PaletteReader reader = new PaletteReader();
		ImageProvider imageProvider = null;
		if (imageProviders != null && imageProviders.size() == 1) {
			imageProvider = (ImageProvider) imageProviders.get(0);
		}
		// No resource bundle is passed here, unlike readSnippets, which passes the contribution's
		// translations.
		Palette palette = reader.read(input, null, imageProvider);
		if (palette != null) {
			palette.setId(id);
			if (imageProvider != null) {
				palette.setImageProvider(imageProvider);
			}
		}
		
		return palette;
	}
	
	/**
	 * Resolves <state location>/<id>.xml on the local file system; the store may not exist yet.
	 */
	protected static IFileStore getPaletteStore(String id) {
		IPath path = UIPlugin.getDefault().getStateLocation().append(id).addFileExtension(SNIPPETS_EXTENSION);
		return EFS.getLocalFileSystem().getStore(path);
	}
	
	/**
	 * Saves to the same file that getPalette(String) checks first, so later lookups for this id
	 * return the saved copy instead of the contributions. Errors from mkdir, opening or writing
	 * propagate; only a close failure is swallowed.
	 */
	public static void writePalette(Palette palette) throws CoreException, IOException {
		OutputStream stream = null;
		IFileStore paletteStore = getPaletteStore(palette.getId());
		
		//make sure parent is created first
		paletteStore.getParent().mkdir(EFS.NONE, null);

		PaletteReader reader = new PaletteReader();
		try {
			stream = paletteStore.openOutputStream(EFS.NONE, null);
			reader.write(stream, palette);
		}finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					
				}
			}
		}
	}
	
	/**
	 * Merges the descriptors from every descriptors include for the id into one Descriptors.
	 * Returns null when there are no includes or none could be read; a failing include is logged
	 * and the loop moves on to the next.
	 */
	public static Descriptors getDescriptors(String id) {
		Descriptors descriptors = null;
		
		//read descriptor configuration from extension point
		IConfigurationElement[] configs = getConfiguration(id, T_DESCRIPTORS);
		if (configs != null) {
			for (int i = 0; i < configs.length; i++) {
				try {
					descriptors = readDescriptors(descriptors, configs[i]);
				} catch (IOException e) {
					UIPlugin.log(e);
				}
			}
		}
		
		return descriptors;
	}

	/**
	 * Collects the include children of every category element under each editor entry whose id
	 * attribute equals id. Several entries with the same id all contribute, in registry order. id
	 * must not be null, since equals is called on it. Returns null rather than an empty array when
	 * nothing matches, and callers test for null.
	 */
	private static IConfigurationElement[] getConfiguration(String id, String category) {
		List includeElements = new ArrayList();

		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IConfigurationElement[] editors = registry.getConfigurationElementsFor(EDITOR_EXTENSION_POINT);
		
		if (editors.length > 0) {
			for (int i = 0; i < editors.length; i++) {
				if (id.equals(editors[i].getAttribute(A_ID))) {
					IConfigurationElement[] elements = editors[i].getChildren(category);
					for (int j = 0; j < elements.length; j++) {
						IConfigurationElement[] includes = elements[j].getChildren(T_INCLUDE);
						for (int k = 0; k < includes.length; k++) {
							includeElements.add(includes[k]);
						}
					}
				}
			}
		}

		if (includeElements.size() > 0) {
			IConfigurationElement[] configs = new IConfigurationElement[includeElements.size()];
			includeElements.toArray(configs);
			return configs;
		}

		return null;
	}

	/**
	 * Parses one descriptor XML stream with DescriptorHandler, translating labels through bundle.
	 * Parser setup and parse errors are rethrown as IOException; a wrapped IOException cause is
	 * rethrown as is, so stream errors keep their type.
	 */
	private static Descriptors readDescriptors(InputStream input, ResourceBundle bundle) throws IOException {
		SAXParserFactory factory = null;
		SAXParser saxParser = null;
		XMLReader xmlReader = null;
		ContentHandler newContentHandler;
		
		try {
			factory = SAXParserFactory.newInstance();
			//do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxParser = factory.newSAXParser();
			xmlReader = saxParser.getXMLReader();

			newContentHandler = new DescriptorHandler(bundle);
			xmlReader.setContentHandler(newContentHandler);
			xmlReader.parse(new InputSource(input));
			return ((DescriptorHandler) newContentHandler).getDescriptors();
		} catch (ParserConfigurationException e) {
			throw new IOException(e.getMessage());
		} catch (SAXException e) {
			Throwable ex = e.getCause();
			if (ex instanceof IOException)
				throw (IOException) ex;
			else if (ex != null)
				throw new IOException(ex.getMessage());
			throw new IOException(e.getMessage());
		}

	}

	/**
	 * Finds the include's file in the contributing bundle and merges it into descriptors: the
	 * first result becomes the accumulator, and later ones are added to it. An include with no
	 * file attribute, or whose file is not found, leaves descriptors unchanged.
	 */
	private static Descriptors readDescriptors(Descriptors descriptors, IConfigurationElement config) throws IOException {
		String descriptorLocation = config.getAttribute(A_FILE);
		
		if (descriptorLocation != null) {
			Bundle contributor = Platform.getBundle(config.getContributor().getName());
			URL url = FileLocator.find(contributor, Path.fromOSString(descriptorLocation), null);
			if (url != null) {
				InputStream input = null;
				ResourceBundle bundle = null;
				InputStream translations = null;
				{
					// The variable is reused for the translations path, because the descriptor
					// file URL is already resolved.
					descriptorLocation = config.getAttribute(A_TRANSLATIONS);
					try {
						if (descriptorLocation != null) {
							URL translationsURL = FileLocator.find(contributor, Path.fromOSString(descriptorLocation), null);
							if (translationsURL != null) {
								translations = translationsURL.openStream();
								// Optional properties file for label translation; bundle stays
								// null when the attribute is absent or the file is not found.
								bundle = new PropertyResourceBundle(translations);
							}
						}
						
						input = new BufferedInputStream(url.openStream());
						Descriptors tempDescriptors = readDescriptors(input, bundle);
						if (descriptors == null) {
							descriptors = tempDescriptors;
						}else {
							descriptors.add(tempDescriptors);
						}
					} finally {
						// Both streams are closed even when parsing fails. Close errors are only
						// warned about, so any parse exception is what reaches the caller.
						if (translations != null) {
							try {
								translations.close();
							} catch (IOException e) {
								Debug.warn(e);
							}
						}
						if (input != null) {
							try {
								input.close();
							} catch (IOException e) {
								Debug.warn(e);
							}
						}
					}
				}
			}
		}
		return descriptors;
	}

	/**
	 * Works like readDescriptors, but for snippets: it reads the include's file with its
	 * translations and image provider and merges the result into palette. The first palette read
	 * keeps that include's own provider; later includes only contribute their categories, so their
	 * providers are not set on the result.
	 */
	private static Palette readSnippets(Palette palette, IConfigurationElement config) throws IOException {
		String snippetLocation = config.getAttribute(A_FILE);

		if (snippetLocation != null) {
			Bundle contributor = Platform.getBundle(config.getContributor().getName());
			URL url = FileLocator.find(contributor, Path.fromOSString(snippetLocation), null);
			if (url != null) {
				InputStream input = null;
				ResourceBundle bundle = null;
				ImageProvider imgProvider = null;
				ImageProvider delegate = null;
				InputStream translations = null;
				snippetLocation = config.getAttribute(A_TRANSLATIONS);
				
				// A provider that fails to load is logged, and the include is still read with only
				// the default provider.
				if (config.getAttribute(A_IMAGE_PROVIDER) != null) {
					try {
						imgProvider = (ImageProvider)
							config.createExecutableExtension(A_IMAGE_PROVIDER);
						delegate = imgProvider;
					} catch (CoreException e) {
						UIPlugin.log(e.getStatus());
					} catch (RuntimeException e) {
						UIPlugin.log(e);
					}
				}
				
				// Built from the contributor's symbolic name with the custom provider, or null, as
				// its delegate. This is the provider passed to the reader for snippet images.
				DefaultImageProvider defaultProvider = new DefaultImageProvider(contributor.getSymbolicName(), delegate);

				try {
					if (snippetLocation != null) {
						URL translationsURL = FileLocator.find(contributor, Path.fromOSString(snippetLocation), null);
						if (translationsURL != null) {
							translations = translationsURL.openStream();
							bundle = new PropertyResourceBundle(translations);
						}
					}
					
					input = new BufferedInputStream(url.openStream());
					Palette temp = new PaletteReader().read(input, bundle, defaultProvider);
					if (palette == null) {
						palette = temp;
						// The palette keeps the include's own provider, possibly null, not the
						// default provider that the reader used.
						if (palette != null)
							palette.setImageProvider(imgProvider);
					}else {
						palette.addCategories(temp.getCategories());
					}
				} finally {
					if (translations != null) {
						try {
							translations.close();
						} catch (IOException e) {
							Debug.warn(e);
						}
					}
					if (input != null) {
						try {
							input.close();
						} catch (IOException e) {
							Debug.warn(e);
						}
					}
				}
			}
		}
		return palette;
	}
	
	/**
	 * SAX handler that builds descriptor and attribute-group trees. current is the node receiving
	 * children: a descriptor or attrGroup start sets it, and each attr is added to current,
	 * pushed, and popped again on its end. Category elements at top level (current null) define
	 * labelled categories. Inside a descriptor, they collect their text into a comma-separated
	 * list in groups, keyed by category id.
	 */
	private static class DescriptorHandler implements ContentHandler {
		private String grammar;
		private String defaultCategory;
		/**
		 * Set when the descriptors element starts: true when its attribute is missing. When false,
		 * descriptor, group and ref names are lowercased.
		 */
		private boolean isCaseSensitive;
		private Map categories = new HashMap();//<String id, String label>
		private Map descriptors = new HashMap();//<String name, Node descriptor>
		private Map attrGroups = new HashMap();//<String id, Node attrgroup>
		/**
		 * Buffer for the text of the category element open inside a descriptor. It is null outside
		 * such an element, so characters ignores other text.
		 */
		private StringBuffer attrList;
		/**
		 * Maps a category id to the comma-separated attribute names collected for the current
		 * descriptor; cleared when the descriptor ends.
		 */
		private Map groups = new HashMap();
		/**
		 * Holds the parents of open attr elements, so current is restored when a nested attr ends.
		 */
		private Stack nodes = new Stack();
		private Descriptors.Node current;
		private Translator translator;
		
		public DescriptorHandler(ResourceBundle bundle) {
			this.translator = new Translator(bundle);
		}

		/**
		 * Copies the collected maps into a new Descriptors, so call it after parsing completes.
		 */
		public Descriptors getDescriptors() {
			Descriptors descs = new Descriptors();
			descs.grammar = grammar;
			descs.defaultCategory = defaultCategory;
			descs.isCaseSensitive = isCaseSensitive;
			descs.categories.putAll(categories);
			descs.descriptors.putAll(descriptors);
			descs.attrGroups.putAll(attrGroups);
			return descs;
		}
		
		public void setDocumentLocator(Locator locator) {

		}

		public void startDocument() throws SAXException {

		}

		public void endDocument() throws SAXException {

		}

		public void startPrefixMapping(String prefix, String uri)
				throws SAXException {

		}

		public void endPrefixMapping(String prefix) throws SAXException {

		}
		
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			
			if (T_CATEGORY.equals(qName)) {
				if (current == null) {
					String id = attributes.getValue(A_ID);
					String label = translator.translate(attributes.getValue(A_LABEL));
					categories.put(id, label);
					
					String temp = attributes.getValue(A_DEFAULT);
					// When several top-level categories are marked default, the last one wins.
					if (StringUtils.toBoolean(temp)) {
						defaultCategory = id;
					}
				} else {
					String groupId = attributes.getValue(A_ID);
					// A category id repeated within one descriptor appends to its earlier list
					// with a comma between; for example, text x and then y give "x,y".
					attrList = (StringBuffer) groups.get(groupId);
					if (attrList == null) {
						attrList = new StringBuffer();
						groups.put(groupId, attrList);
					} else {
						attrList.append(',');
					}
				}
			} else if (T_DESCRIPTOR.equals(qName)) {
				String name = attributes.getValue(A_NAME);
				if (!isCaseSensitive) {
					// Lowercasing depends on the descriptors element having set isCaseSensitive
					// before any descriptor starts.
					name = name.toLowerCase();
				}
				
				Descriptors.Descriptor descriptor = new Descriptors.Descriptor(name);
				// A repeated name replaces the earlier descriptor in the map.
				descriptors.put(name, descriptor);
				current = descriptor;
			} else if (T_ATTR.equals(qName)) {
				String ref = attributes.getValue(A_REF);
				String label = attributes.getValue(A_LABEL);
				Descriptors.Node node;
				
				if (ref != null) {
					if (!isCaseSensitive) {
						ref = ref.toLowerCase();
					}
					// The ref is lowercased the same way as names, and its label is stored
					// untranslated.
					node = new Descriptors.AttributeRef(ref, label);
				}else {
					Descriptors.Attribute attr = new Descriptors.Attribute(label);

					attr.select = attributes.getValue(A_SELECT);
					attr.type = attributes.getValue(A_TYPE);
					attr.category = attributes.getValue(A_CATEGORY);
					attr.enumeration = attributes.getValue(A_ENUM);

					String editable = attributes.getValue(A_EDITABLE);
					// editable has three states: 1 for "true", -1 for "false", and otherwise it
					// keeps its default.
					if ("true".equals(editable)) {
						attr.editable = 1;
					} else if ("false".equals(editable)) {
						attr.editable = -1;
					}
					
					node = attr;
				}
				
				current.add(node);
					
				// The parent is saved so that endElement for this attr can make it current again.
				nodes.push(current);
				current = node;
			} else if (T_ATTR_GROUP.equals(qName)) {
				String name = attributes.getValue(A_NAME);
				if (!isCaseSensitive) {
					name = name.toLowerCase();
				}
				
				Descriptors.Descriptor descriptor = new Descriptors.Descriptor(name);
				attrGroups.put(name, descriptor);
				// A group uses the Descriptor type and becomes current, so nested attrs attach to
				// it.
				current = descriptor;
			} else if (T_DESCRIPTORS.equals(qName)) {
				grammar = attributes.getValue(A_GRAMMAR);
				String temp = attributes.getValue(A_CASE_SENSITIVE);
				isCaseSensitive = temp == null ? true : StringUtils.toBoolean(temp);
			}
			
		}

		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			
			// Inverts groups into a map from attribute name to category id and gives it to the
			// descriptor; for example, {style: "color,font"} becomes {color: style, font: style}.
			// A name listed under two categories keeps whichever category the HashMap iterates
			// last.
			if (T_DESCRIPTOR.equals(qName)) {
				if (groups.size() > 0) {
					String name;
					Map categoryMap = new HashMap();
					
					for (Iterator e = groups.keySet().iterator(); e.hasNext(); ) {
						name = (String) e.next();
						String[] values = StringUtils.split(groups.get(name).toString(), ',', false);
						for (int i = 0; i < values.length; i++) {
							categoryMap.put(values[i], name);
						}
					}
					groups.clear();

					((Descriptors.Descriptor) current).setCategory(categoryMap);
				}
				// Clearing current lets a later top-level category be read as a category
				// definition again.
				current = null;
				
			} else if (T_ATTR.equals(qName)) {
				current = (Descriptors.Node) nodes.pop();
			} else if (T_CATEGORY.equals(qName)) {
				attrList = null;
			}
			
		}

		/**
		 * SAX may deliver an element's text in several chunks, so each chunk is appended.
		 */
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			if (attrList != null) {
				attrList.append(ch, start, length);
			}
		}

		public void ignorableWhitespace(char[] ch, int start, int length)
				throws SAXException {

		}

		public void processingInstruction(String target, String data)
				throws SAXException {

		}

		public void skippedEntity(String name) throws SAXException {

		}
		
	}

}
