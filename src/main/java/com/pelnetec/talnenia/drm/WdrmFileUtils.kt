/*
 * Reads and writes the length-prefixed binary key headers of two DRM formats and classifies a zip
 * package by the DRM format it uses. inspectFile is the entry point. It either opens a
 * descriptor-backed file through the supplied callback, or opens the zip and passes it to
 * classifyPackage. For v2 packages, classifyPackage calls verifyV2Manifest, which cross-checks
 * wdrm.json, encryption.xml, the central directory and the descriptor. Validation failures are
 * thrown from DrmValidation.fail, and inspectFile's catch blocks turn them into a DrmFormat. The
 * remaining helpers zero ByteBuffer contents and derive AAD bytes and a hex file tag from account
 * scope and file id.
 */
package com.pelnetec.talnenia.drm

import android.support.v4.media.session.r
import app.callbacks2.FunctionReferenceAdapter
import app.epub.util.DrmFormat
import drm.DrmDescriptor
import drm.DrmErrorCode
import drm.DrmProtocolException
import drm.DrmValidation
import drm.DrmZipEntry
import drm.EncryptionXmlHandler
import drm.ManifestSchema
import drm.WdrmEntry
import drm.XmlEncryptionParser
import drm.ZipDirectoryParser
import json.JsonObjectReader
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.charset.CharacterCodingException
import java.nio.charset.CodingErrorAction
import java.security.MessageDigest
import java.util.zip.ZipFile

/**
 * Holds no state apart from zeroBlock, so every function depends only on its arguments.
 */
object WdrmFileUtils {

    /**
     * Used only as a source of zeros by fillWithZeros, whose result is correct only while every
     * byte of this array stays 0.
     */
    @JvmField
    val zeroBlock = ByteArray(16 * 1024)

    /**
     * Zeroes the whole capacity by copying zeroBlock in chunks of up to 16,384 bytes. For a
     * 40,000-byte buffer that is 16,384, 16,384 and then 7,232 bytes. Unlike wipeBuffer, it leaves
     * the limit at capacity, not at its old value.
     */
    fun fillWithZeros(buffer: ByteBuffer) {
        buffer.clear()
        while (buffer.hasRemaining()) {
            val n = minOf(buffer.remaining(), zeroBlock.size)
            buffer.put(zeroBlock, 0, n)
        }
        buffer.clear()
    }

    /**
     * Absolute puts ignore the current position, and the limit is raised to capacity while wiping,
     * so the whole capacity is zeroed. The limit is left as it was.
     */
    fun wipeBuffer(buffer: ByteBuffer) {
        val capacity = buffer.capacity()
        val limit = buffer.limit()
        buffer.limit(capacity)
        for (index in 0 until capacity) {
            buffer.put(index, 0)
        }
        buffer.limit(limit)
        // The position ends at 0 whatever it was before the call.
        buffer.position(0)
    }

    /**
     * Follows the same steps as wipeBuffer: capacity-wide absolute puts, then the old limit is
     * restored and the position is reset to 0.
     */
    fun zeroOut(buffer: ByteBuffer) {
        val capacity = buffer.capacity()
        val limit = buffer.limit()
        buffer.limit(capacity)
        for (i in 0 until capacity) {
            buffer.put(i, 0)
        }
        buffer.limit(limit)
        buffer.position(0)
    }

    /**
     * Lays out chunkSize as a big-endian int, followed by the algorithm, scope and file id, each
     * as a 4-byte length and then its UTF-8 bytes. The length prefixes keep the field boundaries
     * distinct.
     */
    fun packAadFields(
        contentAlgorithm: String,
        chunkSize: Int,
        accountScope: String,
        fileId: String,
    ): ByteArray {
        val values = arrayOf(
            contentAlgorithm.encodeToByteArray(),
            accountScope.encodeToByteArray(),
            fileId.encodeToByteArray(),
        )
        // For "aes-256-gcm" (11 bytes), scope "ab" and file id "x", the size is 4 + (4+11) + (4+2)
        // + (4+1) = 30 bytes. The buffer is therefore filled exactly and array() returns all of
        // it.
        val length = Int.SIZE_BYTES + values.sumOf { Int.SIZE_BYTES + it.size }
        val output = ByteBuffer.allocate(length)
        output.putInt(chunkSize)
        values.forEach { value ->
            output.putInt(value.size)
            output.put(value)
        }
        return output.array()
    }

    /**
     * Chooses the format from zip entries. A descriptor or wdrm.json selects v2. Otherwise
     * encryption.xml is screened for disallowed algorithms, and the v1 marker decides between
     * LEGACY_V1 and PLAIN.
     */
    fun classifyPackage(
        file: File,
        zipFile: ZipFile,
        descriptor: DrmDescriptor?,
        decision: r,
    ): Triple<DrmFormat, Map<String, Any?>, DrmFileHandle?> {
        val hasManifest = zipFile.getEntry("META-INF/wdrm.json") != null
        val details = decision.b as LinkedHashMap<String, Any?>
        details["b_wdrm"] = hasManifest
        if (descriptor != null || hasManifest) {
            decision.c = "v2"
            // A wdrm.json found without a descriptor record cannot be verified, so it is reported
            // as INVALID rather than falling through to the v1 checks.
            if (descriptor == null) {
                return decision.X(DrmFormat.INVALID, "v2_missing_record", null)
            }
            // The central directory is read separately through RandomAccessFile, and `use` closes
            // that file before verification starts. verifyV2Manifest throws on any mismatch, so
            // the return below is reached only for a fully verified package.
            val entries = RandomAccessFile(file, "r").use { access ->
                ZipDirectoryParser.readCentralDirectory(access)
            }
            verifyV2Manifest(zipFile, descriptor, entries)
            return decision.X(DrmFormat.WDRM_V2, "v2_verified", null)
        }

        val hasEncryptionManifest = zipFile.getEntry("META-INF/encryption") != null
        val encryptionXmlEntry = zipFile.getEntry("META-INF/encryption.xml")
        details["b_v1_marker"] = hasEncryptionManifest
        details["b_encryption_xml"] = encryptionXmlEntry != null
        if (encryptionXmlEntry != null) {
            decision.c = "encryption_xml"
            val algorithms = XmlEncryptionParser.parseEncryptionAlgorithms(
                readEntryBytes(zipFile, encryptionXmlEntry.name),
            )
            details["b_xml_readable"] = algorithms != null
            // These counts are recorded only when parsing produced a list. A null algorithm entry
            // counts as blocked, as does any value outside DrmLimits.ALLOWED_ALGORITHMS.
            algorithms?.let { values ->
                details["n_algorithms"] = values.size
                val blockedAlgorithms = values.count { algorithm ->
                    algorithm == null || algorithm !in DrmLimits.ALLOWED_ALGORITHMS
                }
                details["n_protected_algorithms"] = blockedAlgorithms
            }
            if (DrmLimits.hasProtectedAlgorithms(algorithms)) {
                return decision.X(DrmFormat.INVALID, "encryption_xml_protected", null)
            }
        }
        // When encryption.xml passes the algorithm check and the META-INF/encryption marker is
        // absent, the package is classed as PLAIN.
        return if (hasEncryptionManifest) {
            decision.X(DrmFormat.LEGACY_V1, "v1_marker", null)
        } else {
            decision.X(DrmFormat.PLAIN, "plain", null)
        }
    }

    /**
     * Reads: int magic, long authorId, int key length (1..4096) with the key, then int IV length
     * (0..512) with the IV. Any underflow or failed require makes the whole call return null.
     */
    fun parseV1Header(bytes: ByteArray): LegacyHeader? {
        var encryptedKey: ByteArray? = null
        var iv: ByteArray? = null
        return runCatching {
            val buffer = ByteBuffer.wrap(bytes)
            // Header magic "WDP1"
            require(buffer.int == 1464094769)
            val authorId = buffer.long
            val keyLength = buffer.int
            require(keyLength in 1..4096)
            require(keyLength <= buffer.remaining())
            encryptedKey = ByteArray(keyLength).also(buffer::get)
            val ivLength = buffer.int
            require(ivLength in 0..(16 * 32))
            // The IV must end exactly at the end of the array, so trailing bytes are rejected. For
            // a 256-byte key and a 12-byte IV, the input must be 4+8+4+256+4+12 = 288 bytes.
            require(ivLength == buffer.remaining())
            // A zero IV length leaves nonce null, which matches how buildV1Header writes a null
            // nonce.
            if (ivLength > 0) {
                iv = ByteArray(ivLength).also(buffer::get)
            }
            LegacyHeader(
                encryptedFileKey = encryptedKey!!,
                nonce = iv,
                authorId = authorId,
            )
        }.getOrElse {
            // Key or IV bytes already copied before the failure are zeroed before returning null.
            encryptedKey?.fill(0)
            iv?.fill(0)
            null
        }
    }

    /**
     * Writes the exact layout parseV1Header expects, with the same bounds checked up front, so the
     * output parses back to equal fields.
     */
    fun buildV1Header(
        encryptedFileKey: ByteArray,
        nonce: ByteArray?,
        authorId: Long,
    ): ByteArray {
        require(encryptedFileKey.size in 1..(1024 * 4))

        // A null nonce is written with length 0, and parseV1Header turns it back into null.
        val nonceBytes = nonce ?: byteArrayOf()
        require(nonceBytes.size in 0..(16 * 32))

        val length =
            Int.SIZE_BYTES + Long.SIZE_BYTES + Int.SIZE_BYTES + encryptedFileKey.size + Int.SIZE_BYTES +
            nonceBytes.size

        return ByteBuffer.allocate(length)
            .putInt(1464094769)
            .putLong(authorId)
            .putInt(encryptedFileKey.size)
            .put(encryptedFileKey)
            .putInt(nonceBytes.size)
            .put(nonceBytes)
            .array()
    }

    /**
     * Reads: int magic, int version (must be 1), alias length 1..128 with the UTF-8 alias, a
     * 12-byte wrap IV, then a wrapped key of 1..65,536 bytes. The wrapped key must fill the rest
     * of the array.
     */
    fun parseV2Header(bytes: ByteArray): WrappedKeyMaterial? {
        return runCatching {
            val buffer = ByteBuffer.wrap(bytes)
            // Header magic "WDL1", followed by the format version
            require(buffer.int == 1464093745)
            require(buffer.int == 1)
            val aliasLength = buffer.int
            require(aliasLength in 1..128)
            require(aliasLength <= buffer.remaining())
            val keyAlias = ByteArray(aliasLength).also(buffer::get).decodeToString()
            val wrapIvLength = buffer.int
            require(wrapIvLength == 12)
            require(wrapIvLength <= buffer.remaining())
            val wrapIv = ByteArray(wrapIvLength).also(buffer::get)
            val wrappedKeyLength = buffer.int
            require(wrappedKeyLength in 1..(16 * 4096))
            // Equality with remaining() rejects both short input and trailing bytes after the
            // wrapped key.
            require(wrappedKeyLength == buffer.remaining())
            val wrappedKey = ByteArray(wrappedKeyLength).also(buffer::get)
            WrappedKeyMaterial(
                keyAlias = keyAlias,
                wrapIv = wrapIv,
                wrappedKey = wrappedKey,
            )
        }.getOrNull()
    }

    /**
     * Writes the layout parseV2Header reads. The require checks mirror its bounds, so an accepted
     * header parses back to the same material.
     */
    fun buildV2Header(
        wrappedKey: WrappedKeyMaterial,
    ): ByteArray {
        val aliasBytes = wrappedKey.keyAlias.encodeToByteArray()
        require(aliasBytes.isNotEmpty() && aliasBytes.size <= 128)
        require(wrappedKey.wrapIv.size == 12)
        require(wrappedKey.wrappedKey.size in 1..(16 * 4096))

        // For alias "k1", a 12-byte IV and a 48-byte wrapped key, the length is 8 + (4+2) + (4+12)
        // + (4+48) = 82 bytes.
        val length =
            Int.SIZE_BYTES * 2 +
            Int.SIZE_BYTES + aliasBytes.size +
            Int.SIZE_BYTES + wrappedKey.wrapIv.size +
            Int.SIZE_BYTES + wrappedKey.wrappedKey.size

        return ByteBuffer.allocate(length)
            .putInt(1464093745)
            .putInt(1)
            .putInt(aliasBytes.size)
            .put(aliasBytes)
            .putInt(wrappedKey.wrapIv.size)
            .put(wrappedKey.wrapIv)
            .putInt(wrappedKey.wrappedKey.size)
            .put(wrappedKey.wrappedKey)
            .array()
    }

    /**
     * Returns a format, a details map and, only on the callback path, a file handle.
     */
    fun inspectFile(
        file: File,
        descriptor: DrmDescriptor?,
        openAsWdrm: FunctionReferenceAdapter?,
    ): Triple<DrmFormat, Map<String, Any?>, DrmFileHandle?> {
        val decision = r(descriptor != null)
        return try {
            // When both a descriptor and a callback are given, the zip checks are skipped and the
            // callback is trusted to open and check the file. The return inside try exits the
            // function directly.
            if (descriptor != null && openAsWdrm != null) {
                decision.c = "v2"
                // A result that is not a DrmFileHandle throws ClassCastException, which the
                // generic catch below reports as INVALID.
                val fileHandle = openAsWdrm(file, descriptor) as DrmFileHandle
                (decision.b as LinkedHashMap<String, Any?>)["b_wdrm"] = true
                return decision.X(DrmFormat.WDRM_V2, "v2_verified", fileHandle)
            }
            // `use` closes the ZipFile after classification. A file that is not a valid zip throws
            // here and ends up as INVALID.
            ZipFile(file).use { zipFile ->
                classifyPackage(file, zipFile, descriptor, decision)
            }
        } catch (error: DrmProtocolException) {
            val category = error.category
            // An UNKNOWN_CRITICAL failure means the package structure is not recognised. With a
            // descriptor present, it is reported as NEED_UPGRADE; every other protocol error
            // becomes INVALID.
            val format = if (descriptor != null && category == DrmErrorCode.UNKNOWN_CRITICAL) {
                DrmFormat.NEED_UPGRADE
            } else DrmFormat.INVALID
            decision.R(format, category)
        } catch (error: Exception) {
            decision.R(DrmFormat.INVALID, null)
        }
    }

    /**
     * Hashes the scope and the file id with SHA-256, each preceded by its 4-byte big-endian
     * length. The prefixes make ("ab", "c") and ("a", "bc") give different tags.
     */
    fun deriveFileTag(accountScope: String, fileId: String): String {
        val digest = MessageDigest.getInstance("SHA-256")
        val identityBytes = accountScope.encodeToByteArray()
        val pathBytes = fileId.encodeToByteArray()
        digest.update(ByteBuffer.allocate(Int.SIZE_BYTES).putInt(identityBytes.size).array())
        digest.update(identityBytes)
        digest.update(ByteBuffer.allocate(Int.SIZE_BYTES).putInt(pathBytes.size).array())
        digest.update(pathBytes)
        // Yields 64 lowercase hex characters, two for each of the 32 digest bytes.
        return digest.digest().joinToString("") { byte -> "%02x".format(byte) }
    }

    /**
     * Reads one entry fully into memory, capped at 4,194,304 bytes. A missing entry or an
     * oversized entry throws IllegalArgumentException.
     */
    fun readEntryBytes(zip: ZipFile, name: String): ByteArray {
        val entry = zip.getEntry(name) ?: throw IllegalArgumentException("DRM \u5143\u6570\u636e\u7f3a\u5931")
        val size = entry.size
        // ZipEntry.size is -1 when the size is unknown, so such entries are rejected here as well.
        if (size !in 0L..4194304L) {
            throw IllegalArgumentException("DRM \u5143\u6570\u636e\u8d85\u9650")
        }
        return zip.getInputStream(entry).use { input ->
            val output = ByteArrayOutputStream()
            val chunk = ByteArray(8192)
            while (true) {
                val read = input.read(chunk)
                if (read < 0) break
                // The declared size may not match the stream, so the cap is checked again while
                // reading. The comparison is written as size > cap - read, which keeps the
                // addition from overflowing.
                if (output.size() > 4194304 - read) {
                    throw IllegalArgumentException("DRM \u5143\u6570\u636e\u8d85\u9650")
                }
                output.write(chunk, 0, read)
            }
            output.toByteArray()
        }
    }

    /**
     * Checks that wdrm.json, encryption.xml, the zip directory and the descriptor
     * all describe the same set of encrypted entries.
     */
    fun verifyV2Manifest(zip: ZipFile, descriptor: DrmDescriptor, entries: List<DrmZipEntry>) {
        // The manifest must decode to a JSON object whose keys are all strings. Otherwise it fails
        // as MALFORMED; fail never returns, which is what lets `parsed` be used as a Map below.
        val parsed = DrmValidation.parseJson(4194304, readEntryBytes(zip, "META-INF/wdrm.json"))
        if (parsed !is Map<*, *>) {
            DrmValidation.fail(DrmErrorCode.MALFORMED)
        }
        if (!parsed.keys.all { it is String }) {
            DrmValidation.fail(DrmErrorCode.MALFORMED)
        }
        val manifest = JsonObjectReader(6, parsed)
        manifest.requireKeys(ManifestSchema.TOP_LEVEL_KEYS)
        manifest.requireValue(1L, "schemaVersion")
        manifest.requireValue("wd-drm-1-v1", "drmProfile")
        manifest.requireValue("aes-256-gcm", "contentAlgorithm")
        manifest.requireValue("hkdf-sha256", "contentKdf")
        // The AAD field list must equal ManifestSchema.AAD_FIELDS exactly; a different list is a
        // MISMATCH.
        if (manifest.requireList("aadFields") != ManifestSchema.AAD_FIELDS) {
            DrmValidation.fail(DrmErrorCode.MISMATCH)
        }
        // The bounds passed here both fit in an Int, so toInt does not truncate a value within
        // them.
        val chunkSize = manifest.requireLong(4096L, 8388608L, "chunkSize").toInt()
        val entryList = manifest.requireList("entries")
        if (entryList.isEmpty()) {
            DrmValidation.fail(DrmErrorCode.MALFORMED)
        }
        // An empty entry list is MALFORMED, while more than 10,000 entries is OVERSIZED.
        if (entryList.size > 10000) {
            DrmValidation.fail(DrmErrorCode.OVERSIZED)
        }
        val manifestEntries = entryList.map { item ->
            if (item !is Map<*, *>) {
                DrmValidation.fail(DrmErrorCode.MALFORMED)
            }
            if (!item.keys.all { it is String }) {
                DrmValidation.fail(DrmErrorCode.MALFORMED)
            }
            val entry = JsonObjectReader(6, item)
            entry.requireKeys(setOf("path", "chunkCount", "plainLength", "cipherDigest"))
            val chunkCount = entry.requireLong(1L, 4294967295L, "chunkCount")
            val plainLength = entry.readLong("plainLength")
            val size = chunkSize.toLong()
            // The chunk count must match the plain length split into chunkSize pieces
            if (plainLength / size + (if (plainLength % size == 0L) 0 else 1) != chunkCount) {
                DrmValidation.fail(DrmErrorCode.MISMATCH)
            }
            val path = entry.requireString("path")
            DrmValidation.validatePath(path)
            val cipherDigest = entry.readDigest("cipherDigest")
            WdrmEntry(chunkCount, plainLength, path, cipherDigest)
        }
        DrmValidation.checkPaths(manifestEntries.map { it.path }, false)
        val binding = manifest.readBinding()

        val xmlBytes = readEntryBytes(zip, "META-INF/encryption.xml")
        if (xmlBytes.size > 4194304) {
            DrmValidation.fail(DrmErrorCode.OVERSIZED)
        }
        // The decoder is set to REPORT, so malformed UTF-8 fails as MALFORMED instead of being
        // replaced with substitute characters.
        val xml = try {
            val action = CodingErrorAction.REPORT
            Charsets.UTF_8.newDecoder()
                .onMalformedInput(action)
                .onUnmappableCharacter(action)
                .decode(ByteBuffer.wrap(xmlBytes))
                .toString()
        } catch (error: CharacterCodingException) {
            DrmValidation.fail(DrmErrorCode.MALFORMED)
        }
        val handler = EncryptionXmlHandler()
        try {
            XmlEncryptionParser.parse(xml, handler)
        } catch (error: DrmProtocolException) {
            throw error
        } catch (error: Exception) {
            DrmValidation.fail(DrmErrorCode.MALFORMED)
        }
        val root = handler.root ?: DrmValidation.fail(DrmErrorCode.MALFORMED)
        if (root.name != "encryption") {
            DrmValidation.fail(DrmErrorCode.MALFORMED)
        }
        if (root.children.isEmpty()) {
            DrmValidation.fail(DrmErrorCode.MALFORMED)
        }
        val algorithmsByPath = LinkedHashMap<String, String>()
        // Every child must be EncryptedData with exactly an EncryptionMethod and a CipherData
        // holding a single CipherReference, with no extra children anywhere. Any other shape is
        // UNKNOWN_CRITICAL.
        for (encryptedData in root.children) {
            if (encryptedData.name != "EncryptedData") {
                DrmValidation.fail(DrmErrorCode.UNKNOWN_CRITICAL)
            }
            if (encryptedData.children.size != 2) {
                DrmValidation.fail(DrmErrorCode.UNKNOWN_CRITICAL)
            }
            val encryptionMethod = encryptedData.child("EncryptionMethod")
            val cipherData = encryptedData.child("CipherData")
            if (encryptionMethod.children.isNotEmpty() || cipherData.children.size != 1) {
                DrmValidation.fail(DrmErrorCode.UNKNOWN_CRITICAL)
            }
            val reference = cipherData.child("CipherReference")
            if (reference.children.isNotEmpty()) {
                DrmValidation.fail(DrmErrorCode.UNKNOWN_CRITICAL)
            }
            val uri = reference.attributes["URI"] ?: DrmValidation.fail(DrmErrorCode.MALFORMED)
            DrmValidation.validatePath(uri)
            val algorithm = encryptionMethod.attributes["Algorithm"]?.takeIf { it.isNotEmpty() }
                ?: DrmValidation.fail(DrmErrorCode.MALFORMED)
            // put returns the previous value, so a non-null result means this URI was listed
            // twice.
            if (algorithmsByPath.put(uri, algorithm) != null) {
                DrmValidation.fail(DrmErrorCode.DUPLICATE)
            }
        }
        DrmValidation.checkPaths(algorithmsByPath.keys.toList(), false)

        val descriptorEntries = descriptor.entries
        // The descriptor must carry the same binding and chunk size that were read from wdrm.json.
        if (descriptor.binding != binding || descriptor.chunkSize != chunkSize) {
            DrmValidation.fail(DrmErrorCode.MISMATCH)
        }
        val descriptorPaths = descriptorEntries.map { it.path }.toSet()
        // Content entries are all central-directory names except mimetype, anything under
        // META-INF/, and directory entries ending in '/'.
        val contentEntries = entries.filter { entry ->
            entry.name != "mimetype" && !entry.name.startsWith("META-INF/") && !entry.name.endsWith('/')
        }
        val contentByPath = contentEntries.associateBy { it.name }
        // Four path sets must be identical: descriptor, zip content, encryption.xml URIs and
        // manifest entries. Any difference falls through to the MISMATCH at the end.
        if (descriptorPaths == contentByPath.keys && descriptorPaths == algorithmsByPath.keys) {
            if (descriptorPaths == manifestEntries.map { it.path }.toSet()) {
                // Both metadata files must also appear in the parsed central directory, not only
                // be found through ZipFile.getEntry.
                if (entries.any { it.name == "META-INF/wdrm.json" } &&
                    entries.any { it.name == "META-INF/encryption.xml" }
                ) {
                    val manifestByPath = manifestEntries.associateBy { it.path }
                    for (descriptorEntry in descriptorEntries) {
                        val path = descriptorEntry.path
                        val plainLength = descriptorEntry.plainLength
                        val chunkCount = descriptorEntry.chunkCount
                        // getValue cannot miss here, because the path sets were shown to be equal
                        // above.
                        val manifestEntry = manifestByPath.getValue(path)
                        val zipEntry = contentByPath.getValue(path)
                        // Stored entries only; size covers a 16-byte tag per chunk plus 29 bytes
                        if (chunkCount != manifestEntry.chunkCount ||
                            plainLength != manifestEntry.plainLength ||
                            descriptorEntry.cipherDigest != manifestEntry.cipherDigest ||
                            zipEntry.method != 0 ||
                            zipEntry.compressedSize != chunkCount * 16 + (29 + plainLength) ||
                            algorithmsByPath[path] != "http://www.w3.org/2009/xmlenc11#aes256-gcm"
                        ) {
                            DrmValidation.fail(DrmErrorCode.MISMATCH)
                        }
                    }
                    // This is the only normal return. Every other path through the method ends in
                    // DrmValidation.fail.
                    return
                }
            }
        }
        DrmValidation.fail(DrmErrorCode.MISMATCH)
    }

}
