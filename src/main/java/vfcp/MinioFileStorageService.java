/*
 * Uploads in-memory byte content as objects to a MinIO object store through an injected
 * MinioClient. Bucket names come from Spring properties at construction. Both upload methods shown
 * write to the private bucket, wrapping the bytes in a ByteArrayInputStream whose exact size is
 * known. Failures are logged with the object name and rethrown as an unchecked RuntimeException
 * that keeps the original cause.
 */
package vfcp;

import io.minio.MinioClient;
import io.minio.PutObjectArgs;
import io.minio.errors.ErrorResponseException;
import io.minio.errors.InsufficientDataException;
import io.minio.errors.InternalException;
import io.minio.errors.InvalidResponseException;
import io.minio.errors.ServerException;
import io.minio.errors.XmlParserException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class MinioFileStorageService {

    private static final Logger LOG = LoggerFactory.getLogger(MinioFileStorageService.class);

    private final MinioClient minioClient;
    private final String private_bucket;
    private final String public_bucket; 

    /**
     * The client comes from the Spring context, while both bucket names are read from the
     * minio.private-bucket and minio.public-bucket properties.
     */
    public MinioFileStorageService(MinioClient minioClient, @Value("${minio.private-bucket}") String private_bucket, @Value("${minio.public-bucket}") String public_bucket) {
        this.minioClient = minioClient;
        this.private_bucket = private_bucket; 
        this.public_bucket = public_bucket; 
    }
    public void savePdfFileInMinIo(byte[] data, String fileName, String contentType) {
        
        try (InputStream inputStream = new ByteArrayInputStream(data)) {
        	
             // The object size is the full array length, and -1 for the part size lets the client
             // pick part sizing itself, since the size is known up front.
             minioClient.putObject(
                        PutObjectArgs.builder()
                                .bucket(private_bucket)
                                .object(fileName)
                                .stream(inputStream, data.length, -1)
                                .contentType(contentType)
                                .build()
                );
        } catch (Exception e) {
            // Catching Exception also wraps failures from creating the stream resource, such as a
            // null data array.
            LOG.error("Failed to upload '{}' to MinIO bucket '{}'", fileName, private_bucket, e);
            throw new RuntimeException("Unable to upload file to object storage", e);
        }

       
    }
    
    
  //--------save excel file in minio----------
    public void saveExcelFileInMinIo(String fileName,ByteArrayOutputStream byteStream)
    {
    	 try (ByteArrayOutputStream outFile=new ByteArrayOutputStream())
			{
    		 
				// toByteArray copies the buffer's current contents, so the length passed below
				// matches the bytes actually streamed.
				byte[] fileBytes = byteStream.toByteArray();
				 minioClient.putObject(			
				  PutObjectArgs.builder()
				     .bucket(private_bucket)
				     .object(fileName)
				     .stream(new ByteArrayInputStream(fileBytes), fileBytes.length, -1)
				     .contentType("application/vnd.ms-excel")
				     .build()
				 );
			
        
			} catch (IOException | ErrorResponseException | InsufficientDataException | InternalException
					| InvalidKeyException | InvalidResponseException | NoSuchAlgorithmException | ServerException
					| XmlParserException e) {

				// Failures are logged and rethrown, so the caller can tell the upload failed.
				LOG.error("Failed to save Excel file in MinIO: {}", e.getMessage(), e);
				throw new RuntimeException("Unable to upload file to object storage", e);
			}  
    }


    /**
     * A storageId of 1 selects the public bucket; any other value, such as 0 or 2, falls back to
     * the private one.
     */
    private String getBucket(int storageId)
    {
    	if(storageId ==1)
	 	   return public_bucket;
	    	else
	    	   return private_bucket;
	 } 

}
