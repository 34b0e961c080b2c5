/*
 * Starts the Spring application and registers one shared MinioClient bean, built from the
 * minio.url, minio.access-key and minio.secret-key properties, for other beans to receive by
 * injection.
 */
package vfcp;

import io.minio.MinioClient;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;

@SpringBootApplication
public class VfcpApplication {

    public static void main(String[] args) {
        SpringApplication.run(VfcpApplication.class, args);
    }

    @Bean
    public MinioClient minioClient(@Value("${minio.url}") String url,
            @Value("${minio.access-key}") String accessKey, @Value("${minio.secret-key}") String secretKey) {
        // These @Value placeholders have no defaults, so startup fails if any of the three
        // properties is unset.
        return MinioClient.builder().endpoint(url).credentials(accessKey, secretKey).build();
    }
}
