/*
 * Stand-in for the catalog server (URLutils.mBase): a small working replacement that answers the
 * app's catalog requests from catalog.xml beside this file, computing each answer from the request.
 *
 *   .../mobsvc/mobsf.svc/xmlservice/actionlistner?method=
 *     getlanguage, getgenre                 the catalog's languages and genres
 *     gethomecontent&catid=583|584&lang=    home sections of audio books (583) or e-books (584)
 *     getcontent&catid=ID&lang=             one list (recommendations 591/592, top titles 593/594,
 *                                           or a home section for More...)
 *     getcontent&gid=ID&ctype=ab|eb&lang=   the books of a genre
 *     getsearchcontent&stext=&records=      books matching any word of the text, best first
 *     getcontentdetails&cid=                one book's details
 *   .../svc/WebSF.svc/xmlservice/GetSearchKey?Records=   the most used tags, as top search keys
 *   .../svc/WebSF.svc/xmlservice/AddMisTrans?MisInfo=    recorded (misReports())
 * and the files those answers link to: /thumbs/NAME_WxH.png (placeholder, one colour a book),
 * /files/epub/ID.epub (built from the book's chapters), /files/ab/ID.xml (audiobook chapters) and
 * /files/audio/ID/N.wav (a short tone a chapter). lang lists language codes, comma-separated; none
 * means every language.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CatalogServer {

	static class Chapter {
		String title, text;
		int seconds;
	}

	static class Book {
		String id, type, lang, genre, price, maxPrice, discount, author, publisher, date, title, description;
		List<String> sections = new ArrayList<String>();
		List<String> tags = new ArrayList<String>();
		List<Chapter> chapters = new ArrayList<Chapter>();

		boolean isAudio() {
			return "AudioBook".equals(type);
		}
	}

	private final Map<String, String> languages = new LinkedHashMap<String, String>();
	private final Map<String, String> genres = new LinkedHashMap<String, String>();
	private final Map<String, String[]> sections = new LinkedHashMap<String, String[]>();
	private final List<Book> books = new ArrayList<Book>();
	private final List<String> misReports = new CopyOnWriteArrayList<String>();
	private final HttpServer server;
	private final ExecutorService pool;

	public static CatalogServer start(int port) throws IOException {
		return new CatalogServer(port);
	}

	private CatalogServer(int port) throws IOException {
		load();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "catalog-stand-in");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(pool);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	/** The MisInfo documents received by AddMisTrans, oldest first. */
	public List<String> misReports() {
		return Collections.unmodifiableList(misReports);
	}

	private void load() throws IOException {
		try (InputStream in = CatalogServer.class.getResourceAsStream("catalog.xml")) {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			for (Element e : children(doc.getDocumentElement(), "language"))
				languages.put(e.getAttribute("code"), e.getAttribute("name"));
			for (Element e : children(doc.getDocumentElement(), "genre"))
				genres.put(e.getAttribute("id"), e.getAttribute("name"));
			for (Element e : children(doc.getDocumentElement(), "section"))
				sections.put(e.getAttribute("id"), new String[] { e.getAttribute("name"), e.getAttribute("home") });
			for (Element e : children(doc.getDocumentElement(), "book")) {
				Book b = new Book();
				b.id = e.getAttribute("id");
				b.type = e.getAttribute("type");
				b.lang = e.getAttribute("lang");
				b.genre = e.getAttribute("genre");
				b.price = e.getAttribute("price");
				b.maxPrice = e.getAttribute("maxPrice");
				b.discount = e.getAttribute("discount");
				b.author = e.getAttribute("author");
				b.publisher = e.getAttribute("publisher");
				b.date = e.getAttribute("date");
				b.title = children(e, "title").get(0).getTextContent().trim();
				b.description = children(e, "description").get(0).getTextContent().trim();
				for (String s : e.getAttribute("sections").split(" "))
					b.sections.add(s);
				for (String s : e.getAttribute("tags").split(","))
					b.tags.add(s);
				for (Element c : children(e, "chapter")) {
					Chapter ch = new Chapter();
					ch.title = c.getAttribute("title");
					ch.text = c.getTextContent().trim();
					ch.seconds = c.hasAttribute("seconds") ? Integer.parseInt(c.getAttribute("seconds")) : 0;
					b.chapters.add(ch);
				}
				books.add(b);
			}
		} catch (Exception e) {
			throw new IOException("catalog.xml: " + e, e);
		}
	}

	private static List<Element> children(Element parent, String name) {
		List<Element> list = new ArrayList<Element>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++)
			if (nodes.item(i) instanceof Element && ((Element) nodes.item(i)).getTagName().equals(name))
				list.add((Element) nodes.item(i));
		return list;
	}

	// ---------------------------------------------------------------- requests

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = Http.query(ex.getRequestURI().getRawQuery());
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host != null ? host : "127.0.0.1:" + port());
			if (path.endsWith("/xmlservice/actionlistner")) {
				String answer = answer(q, base);
				if (answer == null)
					Http.send(ex, 404, "text/plain", "unknown method " + q.get("method"));
				else
					sendXml(ex, answer);
			} else if (path.endsWith("/xmlservice/GetSearchKey")) {
				sendXml(ex, searchKeys(intParam(q, "records")));
			} else if (path.endsWith("/xmlservice/AddMisTrans")) {
				misReports.add(q.containsKey("misinfo") ? q.get("misinfo") : "");
				sendXml(ex, Http.result("0", "recorded"));
			} else {
				byte[] file = file(path, base);
				if (file == null)
					Http.send(ex, 404, "text/plain", "not found " + path);
				else
					Http.send(ex, 200, contentType(path), file);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			Http.send(ex, 500, "text/plain", String.valueOf(e));
		}
	}

	private String answer(Map<String, String> q, String base) {
		String method = q.containsKey("method") ? q.get("method").toLowerCase(Locale.ROOT) : "";
		List<String> langs = langs(q.get("lang"));
		switch (method) {
		case "getlanguage": {
			StringBuilder sb = new StringBuilder("<Languages>");
			for (Map.Entry<String, String> l : languages.entrySet())
				sb.append("<Language><LangCode>").append(Http.esc(l.getKey())).append("</LangCode><LangName>")
						.append(Http.esc(l.getValue())).append("</LangName></Language>");
			return sb.append("</Languages>").toString();
		}
		case "getgenre": {
			StringBuilder sb = new StringBuilder("<Genres>");
			for (Map.Entry<String, String> g : genres.entrySet())
				sb.append("<Genre><GenreId>").append(Http.esc(g.getKey())).append("</GenreId><GenreName>")
						.append(Http.esc(g.getValue())).append("</GenreName></Genre>");
			return sb.append("</Genres>").toString();
		}
		case "gethomecontent": {
			String catid = q.get("catid");
			boolean audio = "583".equals(catid);
			StringBuilder sb = new StringBuilder("<HomeContent>");
			for (Map.Entry<String, String[]> s : sections.entrySet()) {
				if (catid == null || !catid.equals(s.getValue()[1]))
					continue;
				List<Book> list = new ArrayList<Book>();
				for (Book b : books)
					if (b.sections.contains(s.getKey()) && b.isAudio() == audio && inLangs(b, langs))
						list.add(b);
				if (list.isEmpty())
					continue;
				sb.append("<Category CategoryId=\"").append(Http.esc(s.getKey())).append("\" CategoryName=\"")
						.append(Http.esc(s.getValue()[0])).append("\" CategoryType=\"").append(audio ? "AudioBooks" : "eBooks")
						.append("\" SectionUrl=\"").append(Http.esc(s.getKey())).append("\">");
				for (Book b : list)
					contentData(sb, b, base);
				sb.append("</Category>");
			}
			return sb.append("</HomeContent>").toString();
		}
		case "getcontent": {
			List<Book> list = new ArrayList<Book>();
			String gid = q.get("gid");
			String ctype = q.get("ctype");
			for (Book b : books) {
				boolean match;
				if (gid != null && !gid.isEmpty())
					match = b.genre.equals(gid) && (ctype == null || ("ab".equalsIgnoreCase(ctype) == b.isAudio()));
				else
					match = b.sections.contains(q.get("catid"));
				if (match && inLangs(b, langs))
					list.add(b);
			}
			return bookCategory(list, intParam(q, "records"), base);
		}
		case "getsearchcontent":
			return bookCategory(search(q.get("stext")), intParam(q, "records"), base);
		case "getcontentdetails": {
			StringBuilder sb = new StringBuilder("<ContentDetails>");
			Book b = book(q.get("cid"));
			if (b != null)
				bookData(sb, b, base);
			return sb.append("</ContentDetails>").toString();
		}
		default:
			return null;
		}
	}

	/** One BookCategory holding the books, or none at all when there are no books. */
	private String bookCategory(List<Book> list, int records, String base) {
		StringBuilder sb = new StringBuilder("<Content>");
		if (!list.isEmpty()) {
			sb.append("<BookCategory>");
			for (int i = 0; i < list.size() && (records <= 0 || i < records); i++)
				contentData(sb, list.get(i), base);
			sb.append("</BookCategory>");
		}
		return sb.append("</Content>").toString();
	}

	/** Books matching any word of the text (3 letters or more) in title, author, genre or tags, most words first. */
	private List<Book> search(String text) {
		List<Book> found = new ArrayList<Book>();
		if (text == null)
			return found;
		final Map<Book, Integer> score = new HashMap<Book, Integer>();
		for (Book b : books) {
			String hay = (b.title + " " + b.author + " " + genres.get(b.genre) + " " + String.join(" ", b.tags))
					.toLowerCase(Locale.ROOT);
			int n = 0;
			for (String word : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+"))
				if (word.length() >= 3 && !word.equals("the") && !word.equals("and") && hay.contains(word))
					n++;
			if (n > 0) {
				score.put(b, n);
				found.add(b);
			}
		}
		found.sort((a, b) -> score.get(b) - score.get(a));
		return found;
	}

	/** The tags carried by most books first, at most records of them (0: all). */
	private String searchKeys(int records) {
		final Map<String, Integer> count = new LinkedHashMap<String, Integer>();
		for (Book b : books)
			for (String t : b.tags)
				count.merge(t, 1, Integer::sum);
		List<String> keys = new ArrayList<String>(count.keySet());
		keys.sort((a, b) -> count.get(b) - count.get(a));
		StringBuilder sb = new StringBuilder("<SearchKeys>");
		for (int i = 0; i < keys.size() && (records <= 0 || i < records); i++)
			sb.append("<SearchKey>").append(Http.esc(keys.get(i))).append("</SearchKey>");
		return sb.append("</SearchKeys>").toString();
	}

	private void contentData(StringBuilder sb, Book b, String base) {
		sb.append("<ContentData>");
		tag(sb, "ContentId", b.id);
		tag(sb, "ContentType", b.type);
		tag(sb, "ContentTitle", b.title);
		tag(sb, "ThumbnailURL", base + "/thumbs/" + b.id + ".png");
		tag(sb, "Price", b.price);
		tag(sb, "ContentShortDesc", shortDesc(b.description));
		tag(sb, "Discount", b.discount);
		tag(sb, "MaxPrice", b.maxPrice);
		tag(sb, "Author", b.author);
		tag(sb, "Publisher", b.publisher);
		tag(sb, "Language", languages.get(b.lang));
		sb.append("</ContentData>");
	}

	private void bookData(StringBuilder sb, Book b, String base) {
		int seconds = 0;
		for (Chapter c : b.chapters)
			seconds += c.seconds;
		long size = b.isAudio() ? 0 : epub(b).length;
		if (b.isAudio())
			for (int i = 0; i < b.chapters.size(); i++)
				size += wav(b, i).length;
		sb.append("<BookData>");
		tag(sb, "ContentId", b.id);
		tag(sb, "BookType", b.type);
		tag(sb, "ContentTitle", b.title);
		tag(sb, "ThumbnailURL", base + "/thumbs/" + b.id + ".png");
		tag(sb, "BaseName", b.title);
		tag(sb, "TotalPages", String.valueOf(b.isAudio() ? (seconds + 59) / 60 : b.chapters.size()));
		tag(sb, "Language", languages.get(b.lang));
		tag(sb, "LangCode", b.lang);
		tag(sb, "Genre", genres.get(b.genre));
		tag(sb, "Author", b.author);
		tag(sb, "Downloadlink", base + (b.isAudio() ? "/files/ab/" + b.id + ".xml" : "/files/epub/" + b.id + ".epub"));
		tag(sb, "ContentLongDesc", b.description);
		tag(sb, "Price", b.price);
		tag(sb, "MaxPrice", b.maxPrice);
		tag(sb, "Discount", b.discount);
		tag(sb, "Publisher", b.publisher);
		tag(sb, "PublishDate", b.date);
		tag(sb, "Size", size < 1024 * 1024 ? (size + 1023) / 1024 + " KB"
				: String.format(Locale.ROOT, "%.1f MB", size / (1024.0 * 1024.0)));
		sb.append("</BookData>");
	}

	// ---------------------------------------------------------------- files

	private byte[] file(String path, String base) {
		String[] p = path.split("/");
		if (path.startsWith("/thumbs/") && p.length == 3 && p[2].endsWith(".png")) {
			// NAME.png or NAME_WxH.png; NAME is a book id, or BOOKID-CHAPTER for a chapter
			String name = p[2].substring(0, p[2].length() - 4);
			int w = 150, h = 250;
			int us = name.lastIndexOf('_');
			if (us > 0) {
				String[] wh = name.substring(us + 1).split("x");
				if (wh.length != 2)
					return null;
				try {
					w = Math.min(1024, Integer.parseInt(wh[0]));
					h = Math.min(1024, Integer.parseInt(wh[1]));
				} catch (NumberFormatException e) {
					return null;
				}
				name = name.substring(0, us);
			}
			Book b = book(name.split("-")[0]);
			return b == null || w <= 0 || h <= 0 ? null : png(w, h, 0xFFFFFF & (name.hashCode() * 0x9E3779B1));
		}
		if (path.startsWith("/files/epub/") && p.length == 4 && p[3].endsWith(".epub")) {
			Book b = book(p[3].substring(0, p[3].length() - 5));
			return b == null || b.isAudio() ? null : epub(b);
		}
		if (path.startsWith("/files/ab/") && p.length == 4 && p[3].endsWith(".xml")) {
			Book b = book(p[3].substring(0, p[3].length() - 4));
			return b == null || !b.isAudio() ? null : audioBookXml(b, base).getBytes(StandardCharsets.UTF_8);
		}
		if (path.startsWith("/files/audio/") && p.length == 5 && p[4].endsWith(".wav")) {
			Book b = book(p[3]);
			try {
				int n = Integer.parseInt(p[4].substring(0, p[4].length() - 4));
				return b == null || !b.isAudio() || n < 1 || n > b.chapters.size() ? null : wav(b, n - 1);
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return null;
	}

	/** The audiobook document ABparser reads: the book, then one Chapter a chapter with its audio link. */
	private String audioBookXml(Book b, String base) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><eBook>");
		tag(sb, "BookID", b.id);
		tag(sb, "BookType", "AB"); // the type the app stores for the book; its library lists "AB" as audio
		tag(sb, "BookName", b.title);
		tag(sb, "ThumbURL", base + "/thumbs/" + b.id + ".png");
		tag(sb, "BaseName", b.title);
		tag(sb, "LANGUAGE", languages.get(b.lang));
		tag(sb, "AuthorName", b.author);
		tag(sb, "ShareURL", base + "/files/ab/" + b.id + ".xml");
		tag(sb, "Genre", genres.get(b.genre));
		tag(sb, "Description", b.description);
		sb.append("<Chapters>");
		for (int i = 0; i < b.chapters.size(); i++) {
			Chapter c = b.chapters.get(i);
			sb.append("<Chapter>");
			tag(sb, "Name", c.title + ".wav");
			tag(sb, "SizeInMB", String.format(Locale.ROOT, "%.2f", wav(b, i).length / (1024.0 * 1024.0)));
			tag(sb, "ChapterThumbURL", base + "/thumbs/" + b.id + "-" + (i + 1) + ".png");
			tag(sb, "FileName32", base + "/files/audio/" + b.id + "/" + (i + 1) + ".wav");
			tag(sb, "ChapterDurationInSecond", String.valueOf(c.seconds));
			sb.append("</Chapter>");
		}
		return sb.append("</Chapters></eBook>").toString();
	}

	/** An EPUB 2 of the book's chapters: OEBPS/ holds the package, the NCX and one XHTML file a chapter. */
	private byte[] epub(Book b) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(out);
			byte[] mimetype = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
			ZipEntry m = new ZipEntry("mimetype");
			m.setMethod(ZipEntry.STORED);
			m.setSize(mimetype.length);
			CRC32 crc = new CRC32();
			crc.update(mimetype);
			m.setCrc(crc.getValue());
			zip.putNextEntry(m);
			zip.write(mimetype);
			zip.closeEntry();
			entry(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?>"
					+ "<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
					+ "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/>"
					+ "</rootfiles></container>");
			StringBuilder manifest = new StringBuilder(), spine = new StringBuilder(), nav = new StringBuilder();
			for (int i = 1; i <= b.chapters.size(); i++) {
				Chapter c = b.chapters.get(i - 1);
				manifest.append("<item id=\"chapter").append(i).append("\" href=\"chapter").append(i)
						.append(".xhtml\" media-type=\"application/xhtml+xml\"/>");
				spine.append("<itemref idref=\"chapter").append(i).append("\"/>");
				nav.append("<navPoint id=\"nav").append(i).append("\" playOrder=\"").append(i).append("\"><navLabel><text>")
						.append(Http.esc(c.title)).append("</text></navLabel><content src=\"chapter").append(i)
						.append(".xhtml\"/></navPoint>");
				entry(zip, "OEBPS/chapter" + i + ".xhtml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
						+ "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>" + Http.esc(c.title) + "</title></head>"
						+ "<body><h1>" + Http.esc(c.title) + "</h1><p>" + Http.esc(c.text) + "</p></body></html>");
			}
			entry(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
					+ "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"bookid\">"
					+ "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
					+ "<dc:identifier id=\"bookid\">catalog-" + Http.esc(b.id) + "</dc:identifier>"
					+ "<dc:title>" + Http.esc(b.title) + "</dc:title><dc:creator>" + Http.esc(b.author) + "</dc:creator>"
					+ "<dc:language>" + Http.esc(b.lang) + "</dc:language><dc:publisher>" + Http.esc(b.publisher) + "</dc:publisher>"
					+ "</metadata><manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
					+ manifest + "</manifest><spine toc=\"ncx\">" + spine + "</spine></package>");
			entry(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
					+ "<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\">"
					+ "<head><meta name=\"dtb:uid\" content=\"catalog-" + Http.esc(b.id) + "\"/></head>"
					+ "<docTitle><text>" + Http.esc(b.title) + "</text></docTitle><navMap>" + nav + "</navMap></ncx>");
			zip.close();
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void entry(ZipOutputStream zip, String name, String text) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(text.getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
	}

	/** The chapter's audio: a WAV (8 kHz, 8 bit, mono) tone as long as the chapter, pitch by chapter. */
	private static byte[] wav(Book b, int index) {
		int rate = 8000, samples = rate * b.chapters.get(index).seconds;
		double freq = 220.0 * (index + 2) / 2;
		ByteArrayOutputStream out = new ByteArrayOutputStream(44 + samples);
		out.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
		le(out, 36 + samples, 4);
		out.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
		le(out, 16, 4);
		le(out, 1, 2); // PCM
		le(out, 1, 2); // mono
		le(out, rate, 4);
		le(out, rate, 4); // bytes a second
		le(out, 1, 2); // block align
		le(out, 8, 2); // bits a sample
		out.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
		le(out, samples, 4);
		for (int i = 0; i < samples; i++)
			out.write(128 + (int) (60 * Math.sin(2 * Math.PI * freq * i / rate)));
		return out.toByteArray();
	}

	private static void le(ByteArrayOutputStream out, int value, int bytes) {
		for (int i = 0; i < bytes; i++)
			out.write(value >>> (8 * i));
	}

	/** A PNG of one colour. */
	private static byte[] png(int w, int h, int rgb) {
		byte[] row = new byte[1 + 3 * w];
		for (int x = 0; x < w; x++) {
			row[1 + 3 * x] = (byte) (rgb >> 16);
			row[2 + 3 * x] = (byte) (rgb >> 8);
			row[3 + 3 * x] = (byte) rgb;
		}
		Deflater deflater = new Deflater();
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int y = 0; y < h; y++) {
			deflater.setInput(row);
			while (!deflater.needsInput())
				raw.write(buf, 0, deflater.deflate(buf));
		}
		deflater.finish();
		while (!deflater.finished())
			raw.write(buf, 0, deflater.deflate(buf));
		deflater.end();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		be(ihdr, w);
		be(ihdr, h);
		ihdr.writeBytes(new byte[] { 8, 2, 0, 0, 0 }); // 8 bit RGB
		chunk(out, "IHDR", ihdr.toByteArray());
		chunk(out, "IDAT", raw.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		be(out, data.length);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.writeBytes(t);
		out.writeBytes(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		be(out, (int) crc.getValue());
	}

	private static void be(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}

	// ---------------------------------------------------------------- helpers

	private Book book(String id) {
		for (Book b : books)
			if (b.id.equals(id))
				return b;
		return null;
	}

	private static List<String> langs(String lang) {
		List<String> list = new ArrayList<String>();
		if (lang != null)
			for (String code : lang.split(","))
				if (!code.trim().isEmpty() && !code.trim().equals("null"))
					list.add(code.trim());
		return list;
	}

	private static boolean inLangs(Book b, List<String> langs) {
		return langs.isEmpty() || langs.contains(b.lang);
	}

	private static String shortDesc(String d) {
		int dot = d.indexOf(". ");
		return dot > 0 ? d.substring(0, dot + 1) : d;
	}

	private static int intParam(Map<String, String> q, String name) {
		try {
			return Integer.parseInt(q.get(name));
		} catch (Exception e) {
			return 0;
		}
	}

	private static void tag(StringBuilder sb, String name, String value) {
		sb.append('<').append(name).append('>').append(Http.esc(value)).append("</").append(name).append('>');
	}

	private static String contentType(String path) {
		if (path.endsWith(".png"))
			return "image/png";
		if (path.endsWith(".epub"))
			return "application/epub+zip";
		if (path.endsWith(".wav"))
			return "audio/wav";
		return "text/xml; charset=utf-8";
	}

	private static void sendXml(HttpExchange ex, String xml) throws IOException {
		Http.send(ex, 200, "text/xml", xml);
	}
}
