// Stands in for the app's backend: the books' files (the download address of a file, the file itself with byte
// ranges, and a protected file's key, which this stand-in never hands out) and the DRM v2 licence server (which
// refuses every artifact list), served by LocalBackend.
package backend

import backend.LocalBackend.Companion.fail
import backend.LocalBackend.Companion.file
import backend.LocalBackend.Companion.ok
import backend.LocalBackend.Companion.unauthorized
import java.io.ByteArrayOutputStream
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Each book has a full file ("file-RESOURCE") and, when it can be tried, a trial file ("trial-RESOURCE"). A file is
 * an archive holding one EPUB ("RESOURCE.epub") that is built from the book's own data: its title, author, language
 * and description, in two chapters (the trial's second chapter says where the trial ends). A book in [protectedBooks]
 * is a protected one (file format 2): its key is refused. A book in [missingFiles] is listed but its file is not held.
 * The line to a book in [stalledFiles] stalls in the middle of its file: a download that starts before the middle gets
 * the first half and then nothing more; one that resumes past it gets the rest.
 */
class BookFiles(private val store: StoreData) {

    val protectedBooks: MutableSet<String> = ConcurrentHashMap.newKeySet()
    val missingFiles: MutableSet<String> = ConcurrentHashMap.newKeySet()
    val stalledFiles: MutableSet<String> = ConcurrentHashMap.newKeySet()
    /** A book's resource id -> its full file's two chapters' paragraphs (HTML as given), in place of its description and author. */
    val chapterTexts: MutableMap<String, List<String>> = ConcurrentHashMap()

    private val archives = ConcurrentHashMap<String, ByteArray>()

    /** The full files' download addresses handed out (their "grant" parameter -> the file id): a file fetch carries no session. */
    private val grants = ConcurrentHashMap<String, String>()

    fun trialFileId(book: StoreData.Book) = "trial-" + book.resourceId

    /** The file entries of [book] (the app's FileEntity): the full file unless [full] is false, and the trial file if it can be tried. */
    fun filesJson(book: StoreData.Book, full: Boolean = true): JsonArray =
        JsonArray(listOfNotNull(if (full) fileJson(book, false) else null, if (book.trialPercent in 1..99) fileJson(book, true) else null))

    private fun fileJson(book: StoreData.Book, trial: Boolean): JsonObject {
        val bytes = archive(book, trial)
        return buildJsonObject {
            put("resourceId", book.resourceId)
            put("fileId", if (trial) trialFileId(book) else book.fileId)
            put("fileName", book.resourceId + ".epub")
            put("fileType", "epub")
            put("trial", if (trial) 1 else 0)
            put("md5", md5(bytes))
            put("actualFileSize", bytes.size)
            put("downloadFileSize", bytes.size)
            put("fileFormatVersion", if (book.resourceId in protectedBooks) 2 else 1)
        }
    }

    private fun find(fileId: String): Pair<StoreData.Book, Boolean>? =
        store.books.firstOrNull { it.fileId == fileId }?.let { it to false }
            ?: store.books.firstOrNull { trialFileId(it) == fileId }?.let { it to true }

    /** Whether [userId] may have [book]'s file: its trial file, or its full file once the user has bought the book. */
    private fun mayHave(userId: String?, book: StoreData.Book, trial: Boolean, users: UserData) =
        trial || (userId != null && users.owns(userId, book.productId))

    /** The download address, the file and the key (a full file only to a user who bought its book); null for other paths. */
    fun handle(request: LocalBackend.Request, baseUrl: String, users: UserData): LocalBackend.Reply? {
        val path = request.path
        return when {
            path.startsWith("/v1/store/downloadUrl/") -> {
                if (request.userId == null) return unauthorized()
                val fileId = path.substringAfterLast('/')
                val (book, trial) = find(fileId) ?: return fail(404, "file not found")
                if (!mayHave(request.userId, book, trial, users)) return fail(403, "resource not purchased", status = 403)
                val grant = if (trial) "" else "?grant=" + java.util.UUID.randomUUID().toString().also { grants[it] = fileId }
                ok(buildJsonObject {
                    put("downloadUrl", "$baseUrl/files/$fileId$grant")
                    put("expiredin", 3600)
                    put("fileId", fileId)
                })
            }
            path.startsWith("/v1/store/encryptionKey/") -> {
                if (request.userId == null) return unauthorized()
                find(path.substringAfterLast('/')) ?: return fail(404, "file not found")
                // The licence server's stand-in: no key is ever handed out.
                fail(403, "licence refused", status = 403)
            }
            // The DRM v2 licence server's stand-in: a resource's artifact list (what a protected file's licence is
            // asked for with) is refused.
            path.startsWith("/v2/resources/") && path.endsWith("/artifacts") -> {
                if (request.userId == null) return unauthorized()
                fail(403, "licence refused", status = 403)
            }
            path.startsWith("/files/") -> {
                val fileId = path.substringAfterLast('/')
                val (book, trial) = find(fileId) ?: return fail(404, "file not found", status = 404)
                // A full file only through an address handed out to a user who bought its book.
                if (!trial && request.param("grant")?.let { grants[it] } != fileId) return fail(403, "resource not purchased", status = 403)
                if (book.resourceId in missingFiles) return fail(404, "file not found", status = 404)
                val bytes = archive(book, trial)
                file(bytes, "application/zip", if (book.resourceId in stalledFiles) bytes.size / 2 else -1)
            }
            else -> null
        }
    }

    private fun archive(book: StoreData.Book, trial: Boolean): ByteArray =
        archives.getOrPut(book.resourceId + trial) { zip(listOf(book.resourceId + ".epub" to epub(book, trial))) }

    /** [book]'s EPUB: its trial when [trial], else the full book. */
    fun epub(book: StoreData.Book, trial: Boolean): ByteArray {
        val title = escape(book.title)
        val texts = chapterTexts[book.resourceId]?.takeIf { !trial }
        val chapters = listOf(
            "chapter1.xhtml" to page(title, texts?.get(0) ?: escape(book.description)),
            "chapter2.xhtml" to page(title, texts?.get(1) ?: escape(if (trial) "试读结束 / End of the trial" else book.author)),
        )
        val opf = """<?xml version="1.0" encoding="UTF-8"?>
<package xmlns="http://www.idpf.org/2007/opf" version="3.0" unique-identifier="id"><metadata xmlns:dc="http://purl.org/dc/elements/1.1/"><dc:identifier id="id">${book.resourceId}</dc:identifier><dc:title>$title</dc:title><dc:creator>${escape(book.author)}</dc:creator><dc:language>${book.language}</dc:language></metadata>
<manifest><item id="nav" href="nav.xhtml" media-type="application/xhtml+xml" properties="nav"/>${chapters.indices.joinToString("") { "<item id=\"c${it + 1}\" href=\"${chapters[it].first}\" media-type=\"application/xhtml+xml\"/>" }}</manifest>
<spine>${chapters.indices.joinToString("") { "<itemref idref=\"c${it + 1}\"/>" }}</spine></package>"""
        val nav = """<?xml version="1.0" encoding="UTF-8"?><html xmlns="http://www.w3.org/1999/xhtml" xmlns:epub="http://www.idpf.org/2007/ops"><head><title>$title</title></head><body><nav epub:type="toc"><ol>${chapters.indices.joinToString("") { "<li><a href=\"${chapters[it].first}\">$title ${it + 1}</a></li>" }}</ol></nav></body></html>"""
        return zip(
            listOf(
                "mimetype" to "application/epub+zip".toByteArray(),
                "META-INF/container.xml" to """<?xml version="1.0"?><container version="1.0" xmlns="urn:oasis:names:tc:opendocument:xmlns:container"><rootfiles><rootfile full-path="OEBPS/content.opf" media-type="application/oebps-package+xml"/></rootfiles></container>""".toByteArray(),
                "OEBPS/content.opf" to opf.toByteArray(),
                "OEBPS/nav.xhtml" to nav.toByteArray(),
            ) + chapters.map { "OEBPS/" + it.first to it.second.toByteArray() }
        )
    }

    private fun page(title: String, text: String) =
        """<?xml version="1.0" encoding="UTF-8"?><html xmlns="http://www.w3.org/1999/xhtml"><head><title>$title</title></head><body><h1>$title</h1><p>$text</p></body></html>"""

    private fun escape(text: String) = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")

    private fun zip(entries: List<Pair<String, ByteArray>>): ByteArray {
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { zip ->
            for ((name, bytes) in entries) {
                zip.putNextEntry(ZipEntry(name))
                zip.write(bytes)
                zip.closeEntry()
            }
        }
        return out.toByteArray()
    }

    private fun md5(bytes: ByteArray) = MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }
}
