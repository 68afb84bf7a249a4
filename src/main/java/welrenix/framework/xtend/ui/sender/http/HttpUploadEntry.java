package welrenix.framework.xtend.ui.sender.http;

/**
 * One file part of a multipart POST: the form field it is sent under, the file name, its content
 * type, and the data either as bytes in memory or as the path of a file to read.
 */
public class HttpUploadEntry
{
	private String	uploadField;

	private String	fileName;

	private String	contentType;

	private byte[]	fileBytes;

	private String	filePath;

	public String getUploadField()
	{
		return uploadField;
	}

	public void setUploadField(String uploadField)
	{
		this.uploadField = uploadField;
	}

	public String getFileName()
	{
		return fileName;
	}

	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}

	public void setContentType(String contentType)
	{
		this.contentType = contentType;
	}

	public byte[] getFileBytes()
	{
		return fileBytes;
	}

	public void setFileBytes(byte[] fileBytes)
	{
		this.fileBytes = fileBytes;
	}

	/**
	 * Path of the file to upload; used only when no bytes are set.
	 */
	public String getFilePath()
	{
		return filePath;
	}

	public void setFilePath(String filePath)
	{
		this.filePath = filePath;
	}
}
