/*
 * Adapts Commons FileUpload to servlet requests. Each request-taking method wraps the
 * HttpServletRequest in a ServletRequestContext and hands it to the inherited context-based
 * method.
 */
package unnamed;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.servlet.ServletRequestContext;

public class ServletFileUploader extends FileUpload
{
    //
    // Constructors
    //
    public ServletFileUploader()
    {
        // No item factory is set here, so one must be supplied with setFileItemFactory before
        // parseRequest or parseParameterMap; getItemIterator streams items without one.
        super();
    }

    public ServletFileUploader(FileItemFactory fileItemFactory)
    {
        super(fileItemFactory);
    }

    public static final boolean isMultipartContent(
        HttpServletRequest request)
    {
        // Only POST qualifies: any other method returns false even with a multipart content type,
        // which is checked only afterwards.
        if (!"POST".equalsIgnoreCase(request.getMethod()))
        {
            return false;
        }
        return FileUploadBase.isMultipartContent(new ServletRequestContext(request));
    }

    public FileItemIterator getItemIterator(
            HttpServletRequest request) throws FileUploadException, IOException
    {
        return super.getItemIterator(new ServletRequestContext(request));
    }

 	/**
 	 * Groups the parsed items by field name, keeping every item of a repeated field in its list.
 	 */
 	public Map<String, List<FileItem>> parseParameterMap(HttpServletRequest request) throws FileUploadException
 	{
 		return parseParameterMap(new ServletRequestContext(request));
 	}
 	
    @Override
    public List<FileItem> parseRequest(HttpServletRequest request)
            throws FileUploadException
    {
        return parseRequest(new ServletRequestContext(request));
    }
}
