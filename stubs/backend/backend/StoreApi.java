/*
 * Stand-in for the app's backend server: own code written from the app's callers (PaymentActivity,
 * FreeEBooksFragment, PaidEBooksFragment, GetEbookProduct, GetFreeEbookProduct). Orders and their
 * payments are kept in memory; the eBook archives (EPUB layout) and covers are built at start and
 * served as files.
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class StoreApi {

	/** The store of each running backend, so TestGymApi can ask about payments. */
	private static final Map<Backend, StoreApi> STORES = Collections.synchronizedMap(new WeakHashMap<Backend, StoreApi>());

	/** orderId -> userId, productId, productName, productPrice, enrollmentId, status, and the bank's answer once submitted. */
	private final Map<String, Map<String, String>> orders = new LinkedHashMap<String, Map<String, String>>();
	/** Books: productId, title, write-up, price ("" = free), two chapters (title, text). */
	private final List<String[]> books = new ArrayList<String[]>();
	private int nextOrder = 9001;

	private StoreApi() {
		books.add(new String[] { "4001", "Banking Awareness Basics", "The building blocks of the Indian banking system.", "",
				"Types of Banks", "Commercial, cooperative and regional rural banks serve different needs.",
				"The Central Bank", "The central bank issues currency and sets the policy rates." });
		books.add(new String[] { "4002", "Financial Terms Primer", "Everyday financial terms explained simply.", "",
				"Deposits", "Savings, current and fixed deposits differ in interest and access.",
				"Loans", "A loan is repaid in instalments of principal and interest." });
		books.add(new String[] { "4101", "Banking Exam Handbook", "Key facts for the bank exams, topic by topic.", "99",
				"Exam Pattern", "Preliminary and main exams test reasoning, aptitude and English.",
				"Study Plan", "Revise daily and take one timed speed test a day." });
		books.add(new String[] { "4102", "Monetary Policy Guide", "How policy rates move money through the economy.", "149",
				"Policy Rates", "The repo rate is the rate at which banks borrow from the central bank.",
				"Reserve Ratios", "Cash and statutory reserve ratios limit what banks can lend." });
	}

	public static void register(Backend b) {
		StoreApi api = new StoreApi();
		STORES.put(b, api);
		b.route("/mSISServer/rest/service/initiatePayment", api::initiatePayment);
		b.route("/mSISServer/rest/service/submitPayment", api::submitPayment);
		b.route("/mSISServer/rest/service/getEpubProductListByApp", api::epubList);
		int[][] colours = { { 0x27, 0xAE, 0x60 }, { 0x29, 0x80, 0xB9 }, { 0xC0, 0x39, 0x2B }, { 0xD3, 0x54, 0x00 } };
		for (int i = 0; i < api.books.size(); i++) {
			String[] book = api.books.get(i);
			b.file("/books/" + book[0] + ".epub", epub(book), "application/epub+zip");
			b.file("/books/" + book[0] + ".png", png(120, 160, colours[i % colours.length], new int[] { 0xFF, 0xFF, 0xFF }),
					"image/png");
		}
	}

	/** True when the user has a submitted payment for the product. */
	static boolean isPaid(Backend b, String userId, String productId) {
		StoreApi api = STORES.get(b);
		if (api == null || userId == null || productId == null) {
			return false;
		}
		synchronized (api) {
			for (Map<String, String> order : api.orders.values()) {
				if (order.get("status").equals("paid") && userId.equals(order.get("userId"))
						&& productId.equals(order.get("productId"))) {
					return true;
				}
			}
		}
		return false;
	}

	private static String error(String message) {
		return Json.write(Json.obj("errorCode", 1, "errorMessage", message));
	}

	/** Keys: userId, productId, serviceExpiry, productPrice, gateway, productName. A new, unpaid order. */
	private synchronized String initiatePayment(Request r) {
		if (r.get("userId") == null || r.get("userId").isEmpty() || r.get("productId") == null || r.get("productId").isEmpty()) {
			return error("User and product are required!");
		}
		String orderId = Integer.toString(nextOrder++);
		Map<String, String> order = new LinkedHashMap<String, String>();
		for (String key : new String[] { "userId", "productId", "productName", "productPrice", "serviceExpiry", "gateway" }) {
			order.put(key, r.get(key));
		}
		order.put("enrollmentId", "E" + orderId);
		order.put("status", "initiated");
		orders.put(orderId, order);
		return Json.write(Json.obj("errorCode", 0, "responseObject", Json.obj("paymentInitiationStatus", "SUCCESS",
				"orderId", orderId, "enrollmentId", order.get("enrollmentId"))));
	}

	/**
	 * Keys: orderId, enrollmentId, bankName, bankInstrumentNumber, branchName, response, remark,
	 * serviceExpiry, productPrice, productName. Marks the order paid.
	 */
	private synchronized String submitPayment(Request r) {
		Map<String, String> order = r.get("orderId") == null ? null : orders.get(r.get("orderId"));
		if (order == null) {
			return error("Unknown order " + r.get("orderId") + "!");
		}
		if (r.get("enrollmentId") != null && !r.get("enrollmentId").equals(order.get("enrollmentId"))) {
			return error("Enrollment " + r.get("enrollmentId") + " does not belong to order " + r.get("orderId") + "!");
		}
		for (String key : new String[] { "bankName", "bankInstrumentNumber", "response", "remark" }) {
			order.put(key, r.get(key));
		}
		order.put("status", "paid");
		return Json.write(Json.obj("errorCode", 0, "responseObject", Json.obj("orderId", r.get("orderId"), "status", "paid"),
				"errorMessage", "Payment recorded for " + order.get("productName") + "."));
	}

	/** Keys: appName, userId. Free books, and paid books with isPurchased "1" for the user's paid orders. */
	private String epubList(Request r) {
		String base = r.backend.base() + "/books/";
		List<Object> free = new ArrayList<Object>();
		List<Object> paid = new ArrayList<Object>();
		for (String[] book : books) {
			if (book[3].isEmpty()) {
				free.add(Json.obj("productId", book[0], "productDescription", book[1], "productWriteUp", book[2],
						"imageURL", base + book[0] + ".png", "bookURL", base + book[0] + ".epub"));
			} else {
				paid.add(Json.obj("productId", book[0], "productTitle", book[1], "description", book[2], "productPrice",
						book[3], "productServiceExpiry", "365", "bookURL", base + book[0] + ".png", "ePubURL",
						base + book[0] + ".epub", "isPurchased", isPaid(r.backend, r.get("userId"), book[0]) ? "1" : "0"));
			}
		}
		return Json.write(Json.obj("errorCode", 0, "responseObject", Json.obj("freeEpubList", free, "paidEpubList", paid)));
	}

	/** The book as an EPUB archive: mimetype (stored first), container, package, table of contents, two chapters. */
	private static byte[] epub(String[] book) {
		StringBuilder manifest = new StringBuilder(), spine = new StringBuilder(), nav = new StringBuilder();
		Map<String, String> entries = new LinkedHashMap<String, String>();
		entries.put("META-INF/container.xml", "<?xml version=\"1.0\"?>\n<container version=\"1.0\" "
				+ "xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles><rootfile full-path=\"OEBPS/content.opf\" "
				+ "media-type=\"application/oebps-package+xml\"/></rootfiles></container>\n");
		for (int c = 1; c <= 2; c++) {
			String title = book[2 + 2 * c], text = book[3 + 2 * c];
			manifest.append("<item id=\"chapter").append(c).append("\" href=\"chapter").append(c)
					.append(".xhtml\" media-type=\"application/xhtml+xml\"/>");
			spine.append("<itemref idref=\"chapter").append(c).append("\"/>");
			nav.append("<navPoint id=\"chapter").append(c).append("\" playOrder=\"").append(c).append("\"><navLabel><text>")
					.append(title).append("</text></navLabel><content src=\"chapter").append(c).append(".xhtml\"/></navPoint>");
			entries.put("OEBPS/chapter" + c + ".xhtml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<html xmlns=\"http://www.w3.org/1999/xhtml\">"
					+ "<head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + text + "</p></body></html>\n");
		}
		entries.put("OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<package xmlns=\"http://www.idpf.org/2007/opf\" "
				+ "version=\"2.0\" unique-identifier=\"bookid\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>"
				+ book[1] + "</dc:title><dc:identifier id=\"bookid\">book-" + book[0] + "</dc:identifier><dc:language>en</dc:language>"
				+ "</metadata><manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>" + manifest
				+ "</manifest><spine toc=\"ncx\">" + spine + "</spine></package>\n");
		entries.put("OEBPS/toc.ncx", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" "
				+ "version=\"2005-1\"><head><meta name=\"dtb:uid\" content=\"book-" + book[0] + "\"/></head><docTitle><text>"
				+ book[1] + "</text></docTitle><navMap>" + nav + "</navMap></ncx>\n");

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			byte[] mimetype = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
			ZipEntry first = new ZipEntry("mimetype");
			first.setMethod(ZipEntry.STORED);
			first.setSize(mimetype.length);
			CRC32 crc = new CRC32();
			crc.update(mimetype);
			first.setCrc(crc.getValue());
			zip.putNextEntry(first);
			zip.write(mimetype);
			zip.closeEntry();
			for (Map.Entry<String, String> e : entries.entrySet()) {
				zip.putNextEntry(new ZipEntry(e.getKey()));
				zip.write(e.getValue().getBytes(StandardCharsets.UTF_8));
				zip.closeEntry();
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return bytes.toByteArray();
	}

	/** A PNG image of the given size: one colour with a centred rectangle of another (RGB values 0..255). */
	static byte[] png(int width, int height, int[] background, int[] shape) {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < height; y++) {
			raw.write(0); // no filter
			for (int x = 0; x < width; x++) {
				boolean inside = x >= width / 4 && x < width * 3 / 4 && y >= height / 4 && y < height * 3 / 4;
				for (int channel = 0; channel < 3; channel++) {
					raw.write(inside ? shape[channel] : background[channel]);
				}
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw.toByteArray());
		deflater.finish();
		ByteArrayOutputStream compressed = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		while (!deflater.finished()) {
			compressed.write(buffer, 0, deflater.deflate(buffer));
		}
		deflater.end();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
		byte[] header = { (byte) (width >>> 24), (byte) (width >>> 16), (byte) (width >>> 8), (byte) width,
				(byte) (height >>> 24), (byte) (height >>> 16), (byte) (height >>> 8), (byte) height, 8, 2, 0, 0, 0 };
		chunk(out, "IHDR", header);
		chunk(out, "IDAT", compressed.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
		int length = data.length;
		out.writeBytes(new byte[] { (byte) (length >>> 24), (byte) (length >>> 16), (byte) (length >>> 8), (byte) length });
		out.writeBytes(typeBytes);
		out.writeBytes(data);
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(data);
		long value = crc.getValue();
		out.writeBytes(new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value });
	}
}
