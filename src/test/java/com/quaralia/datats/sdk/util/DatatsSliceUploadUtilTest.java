/*
 * Tests DatatsSliceUploadUtil.saveBlocks against a DatatsStubServer. That server joins the
 * received parts by file MD5 and writes the file under the uploads folder only once the joined
 * bytes hash to that MD5. Each test gets a fresh server and temporary folder and the same seeded
 * source bytes.
 */
package com.quaralia.datats.sdk.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.quaralia.datats.stub.DatatsStubServer;
import com.sun.net.httpserver.HttpServer;

public class DatatsSliceUploadUtilTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private DatatsStubServer stub;

    private String url;

    private File source;

    private byte[] bytes = new byte[10000];

    private String md5;

    private final DatatsSliceUploadUtil util = new DatatsSliceUploadUtil();

    @Before
    public void setUp() throws Exception {
        stub = new DatatsStubServer(0, folder.newFolder("uploads"));
        url = "http://localhost:" + stub.getPort() + "/datats/";
        // Seed 1 makes the 10000 bytes, and so the MD5, identical on every run.
        new Random(1).nextBytes(bytes);
        source = folder.newFile("part.bin");
        Files.write(source.toPath(), bytes);
        // Lowercase hex padded to 32 digits, the form the server compares case-insensitively with
        // the hash of the joined parts.
        md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        // 3000 bytes per part splits the 10000-byte source into parts of 3000, 3000, 3000 and 1000
        // bytes.
        util.sliceSize = 3000;
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    @Test
    public void partsArriveAsTheWholeFile() throws Exception {
        assertTrue(util.saveBlocks(url + DatatsStubServer.UPLOAD_PATH, source, "", md5, "FN-2011171538", "a.bin"));
        assertArrayEquals(bytes, Files.readAllBytes(new File(folder.getRoot(), "uploads/a.bin").toPath()));
    }

    @Test
    public void existingPartsAreSkippedAndALaterCallCompletesTheFile() throws Exception {
        File target = new File(folder.getRoot(), "uploads/b.bin");
        // The third argument lists parts already present, so only parts 0 and 2 are sent; their
        // joined bytes do not hash to the MD5, so no file is written yet.
        assertTrue(util.saveBlocks(url + DatatsStubServer.UPLOAD_PATH, source, "1,3", md5, "FN-2011171538", "b.bin"));
        assertFalse(target.exists());
        // Now 0 and 2 are skipped and parts 1 and 3 complete the server's set for this MD5, which
        // then hashes correctly and is written as b.bin.
        assertTrue(util.saveBlocks(url + DatatsStubServer.UPLOAD_PATH, source, "0,2", md5, "FN-2011171538", "b.bin"));
        assertArrayEquals(bytes, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void missingAddressFails() {
        // The server handles no such path and answers 404 with an empty body, so saveBlocks
        // returns false.
        assertFalse(util.saveBlocks(url + "rest/none", source, "", md5, "FN-2011171538", "c.bin"));
    }

    @Test
    public void aPartThatThrowsFails() throws Exception {
        // Answers every path with status 200 and an HTML page, so each part request succeeds at
        // the HTTP level but its reply is not the JSON result saveBlocks reads.
        HttpServer page = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        page.createContext("/", exchange -> {
            byte[] html = "<html></html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, html.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(html);
            }
        });
        page.start();
        try {
            assertFalse(util.saveBlocks("http://localhost:" + page.getAddress().getPort() + "/", source, "", md5,
                    "FN-2011171538", "d.bin"));
        }
        finally {
            page.stop(0);
        }
    }
}
