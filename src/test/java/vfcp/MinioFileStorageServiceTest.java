/*
 * Tests MinioFileStorageService against an in-process S3 server. A static hook starts that server
 * before the Spring context exists and points minio.url at its port. Before each test, a "private"
 * bucket is made sure to exist. Each test then uploads through the service and reads the object
 * back through the same injected client, comparing both the bytes and the Content-Type. A service
 * built by hand with "missing" arguments checks that its uploads end in a RuntimeException.
 */
package vfcp;

import static org.junit.jupiter.api.Assertions.*;

import io.minio.BucketExistsArgs;
import io.minio.GetObjectArgs;
import io.minio.GetObjectResponse;
import io.minio.MakeBucketArgs;
import io.minio.MinioClient;

import java.io.ByteArrayOutputStream;
import java.net.URI;

import org.gaul.s3proxy.AuthenticationType;
import org.gaul.s3proxy.S3Proxy;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStoreContext;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

// S3Proxy, in-process on a free loopback port, stands in for the MinIO server.
@SpringBootTest
class MinioFileStorageServiceTest {

    @Autowired
    MinioClient minioClient;

    @Autowired
    MinioFileStorageService service;

    /**
     * This runs before the context is created, so the MinioClient bean is built against the
     * proxy's real port. Port 0 lets the OS pick a free port, which getPort reads back after
     * start.
     */
    @DynamicPropertySource
    static void startS3Proxy(DynamicPropertyRegistry registry) throws Exception {
        S3Proxy s3Proxy = S3Proxy.builder()
                .blobStore(ContextBuilder.newBuilder("transient").build(BlobStoreContext.class).getBlobStore())
                .endpoint(URI.create("http://127.0.0.1:0"))
                .awsAuthentication(AuthenticationType.AWS_V4, "minioadmin", "minioadmin")
                .build();
        s3Proxy.start();
        registry.add("minio.url", () -> "http://127.0.0.1:" + s3Proxy.getPort());
    }

    @BeforeEach
    void makePrivateBucket() throws Exception {
        // The in-memory store persists across tests, so the bucket is checked first rather than
        // made again on every run.
        if (!minioClient.bucketExists(BucketExistsArgs.builder().bucket("private").build())) {
            minioClient.makeBucket(MakeBucketArgs.builder().bucket("private").build());
        }
    }

    /**
     * The response is closed by try-with-resources, which releases the underlying HTTP connection
     * even when an assertion fails.
     */
    private void assertStored(String name, byte[] data, String contentType) throws Exception {
        try (GetObjectResponse object = minioClient.getObject(
                GetObjectArgs.builder().bucket("private").object(name).build())) {
            assertArrayEquals(data, object.readAllBytes());
            assertEquals(contentType, object.headers().get("Content-Type"));
        }
    }

    @Test
    void savesPdf() throws Exception {
        byte[] data = "%PDF-1.4".getBytes();
        service.savePdfFileInMinIo(data, "report.pdf", "application/pdf");
        assertStored("report.pdf", data, "application/pdf");
    }

    @Test
    void savesExcel() throws Exception {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        byteStream.write("sheet".getBytes());
        service.saveExcelFileInMinIo("sheet.xls", byteStream);
        // The Excel method takes no content type argument, so the expected value here is the one
        // the service sets itself.
        assertStored("sheet.xls", byteStream.toByteArray(), "application/vnd.ms-excel");
    }

    @Test
    void refusedUploadThrows() {
        // Built directly rather than injected, so only this instance gets the "missing" arguments
        // while the shared client is reused.
        MinioFileStorageService missing = new MinioFileStorageService(minioClient, "missing", "missing");
        assertThrows(RuntimeException.class, () -> missing.savePdfFileInMinIo(new byte[1], "a.pdf", "application/pdf"));
        assertThrows(RuntimeException.class, () -> missing.saveExcelFileInMinIo("a.xls", new ByteArrayOutputStream()));
    }
}
