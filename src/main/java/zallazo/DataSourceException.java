/*
 * An IOException that wraps a cause and exposes the DataSpec of the failed request as a public
 * final field.
 */
package zallazo;

import android.net.Uri;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public final class DataSourceException extends IOException 
{

  /** The {@link DataSpec} associated with the exception. */
  public final DataSpec dataSpec;
  

  public DataSourceException(DataSpec dataSpec, Uri uri, Map<String, List<String>> headers,
      long bytesLoaded, Throwable cause) {
    // Passing cause to super makes it available through getCause and in stack traces.
    super(cause);
    this.dataSpec = dataSpec;
    
  }
}
