package cn.com.evrevia.dao.attribution;

import android.content.Context;

import cn.com.evrevia.app.MyApplication;
import cn.com.evrevia.file.FileUtils;

import java.io.File;

public class AttributionDataStore
{
	private Context context;
	private static AttributionDataStore instance = null;

	private AttributionDataStore(Context mContext){
		context = mContext;
		
	}
	
	public synchronized static AttributionDataStore getInstance() {
	    if (instance == null) {
	        instance = new AttributionDataStore(MyApplication.getAppContext());
	    }
	    return instance;
	}
	
	/**
	 * Get instance root path of cache data file. 
	 * @return root path
	 */	
	public String getDbPath()
	{
		return context.getFilesDir().getAbsolutePath() + File.separatorChar + "telloc";
	}
	
	/**
	 * Extracts data/telloc.zip when the data folder does not exist yet.
	 * @return false if the extraction failed
	 */
	public boolean ensureDataFile()
	{
		try
		{
			File targetFile = new File(getDbPath());
			try
			{
				if (!targetFile.exists())
				{
					boolean bResult = FileUtils.unzipAsset(context, "data/telloc.zip");
					if (bResult == false)
					{
						return false;
					}
				}
			}
			catch (Exception e)
			{
				return false;
			}
		}
		catch (Exception e)
		{
		}
		return true;
	}
	
}
