package selnotia.util;

import android.content.Context;
import android.os.Environment;

import selnotia.imgtop.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * store files to Environment External local.
 * 
 */
public class AppStorage
{

    public static String logTag = "FileIO-tag";

    protected String baseName,districtName;
    protected String kindName = null;
    protected Context context = null;

    public AppStorage(Context ctx)
    {
        context = ctx;
        if (ctx != null)
        {
            baseName = context.getResources().getString(R.string.selnotia_base);
            districtName = context.getResources().getString(R.string.selnotia_district);
            kindName = context.getResources().getString(R.string.ibg_kind);

        } else
        {
            Logger.debug(logTag, "exception----- context is null!");
        }
    }

    public static AppStorage create(Context ctx)
    {
        return new AppStorage(ctx);
    }

    public static boolean copyFileByPath(String oldPath, String newPath)
    { 
        boolean reflag = false;
        InputStream inStream = null;
        FileOutputStream fs = null;
    	try {
            int bytesum = 0; 
            int byteread = 0; 
            File oldfile = new File(oldPath); 
            if (oldfile.exists()) {   
                inStream = new FileInputStream(oldPath);   
                fs = new FileOutputStream(newPath); 
                byte[] buffer = new byte[512]; 
                while((byteread = inStream.read(buffer)) != -1){ 
                    bytesum += byteread;   
                    fs.write(buffer, 0, byteread); 
                }   
                inStream.close(); 
                fs.close();
                reflag = true;
            }   
        }   
        catch (Exception e) {   
            System.out.println("复制单个文件操作出错");   
            e.printStackTrace();
            try { if (inStream != null) inStream.close(); } catch (IOException ee) {}
            try { if (fs != null) fs.close(); } catch (IOException ee) {}
        } 
        
        return reflag;
    }
    
    /**
     * Copy data from sourceFile to destFile.
     * Throws IOException if opening either file fails.
     */
    public static void copyFile(File sourceFile, File destFile) throws IOException {
        FileInputStream source = new FileInputStream(sourceFile);
        try {
            FileOutputStream destination = new FileOutputStream(destFile);
            try {
                byte[] buffer = new byte[4096];
                int bytesRead;
                while ((bytesRead = source.read(buffer)) != -1) {
                    destination.write(buffer, 0, bytesRead);
                }
            } finally {
                if (destination != null) {
                    try {
                        destination.close();
                    } catch (IOException e) {
                    }
                }
            }
        } finally {
            if (source != null) {
                try {
                    source.close();
                } catch (IOException e) {
                }
            }
        }
    }
    
    /**
     * 
     * @param fileName: full name for the file.
     */
    public static void deleteFileIfEmpty(String fileName){
    	File file=new File(fileName);
    	if( fileSize(file) <= 0) file.deleteOnExit();
    }
    /**
     * calc the bytes  of given file.
     * @param file 
     * @return file size, in bytes
     */
    public static int fileSize(File file){
    	int size=0;
        FileInputStream fis=null;    
        try    
        {    
            if(file!=null)
            {    
                fis = new FileInputStream(file);    
                size = fis.available();    
                fis.close();  
            }    
        }catch(Exception ex)    
        {    
            ex.printStackTrace();   
        }    
        return size;    
    }
       
    /**
     * delete recursively
     * @param dir
     * @return result of deleting dir itself
     */
    public static boolean deleteRecursively(File dir) {
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();  
            for (int i = 0; i < files.length; i++) {  
                if (files[i].isDirectory()) {  
                    deleteRecursively(files[i]);  
                }  
                files[ i ].delete();
            }  
            return dir.delete();
        }
        else{
        	return dir.delete();
        }
    }

    
    
    /**
     * delete dir with name like namePart in dir.
     * @param dir
     * @return true if any matching dir was deleted, or if dir could not be listed.
     */
    public static boolean  deleteDirsNamedLike(File dir, String namePart){
    	if( dir == null || ! dir.isDirectory() || ! dir.canRead() || ! dir.canWrite() ){
    		return false;
    	}
    	
    	boolean deleteFlag = false;
    	File[]  files = dir.listFiles();
    	if (files == null) return true;
    	for(int i=0; i<files.length; i++){
    		File f= files[i];
    		if(f.isDirectory() && f.canWrite() && f.canRead()){
    			String name = f.getName();
    			if( name != null && name.indexOf(namePart) >= 0 ){
    				if(deleteRecursively(f))
    					deleteFlag = true;
    			}
    		}
    	}
    	return deleteFlag;
    }
    
    /**
     * ensure a directory/file path exit. no try!!! 
     * @param dirPathName 
     * @return true if exists, vice versa.
     */
    public static boolean ensureDir(String dirPathName ){
    	boolean exist = false;
    	if(dirPathName==null) return exist;
    	
        File tmp = new File(dirPathName);
        //if folder not exists, create it and its parents.
        if(!tmp.exists()){
            exist = tmp.mkdirs();
        }
        else {
            exist = true;
        }
     
        return exist;
    }
 
    public static boolean createFile(File file) {
    	boolean flag = false;
    	try {
    		if(file!=null){
    	        if (!file.exists()) {
    		        flag = file.createNewFile();
    	        }
    	        else {
    	        	flag = true;
    	        }
    		}
        }catch (Exception e) {
	       e.printStackTrace();
        } 
        return flag;
    }
    
    public String getImgWh32Dir(){
    	String imgDir = null; 
        File dir = Environment.getExternalStorageDirectory();
        String  parentDir=StringUtils.append(new StringBuffer(dir.getAbsolutePath()),
                "/", baseName, "/", districtName).toString();
        if(ensureDir(parentDir)){
        	StringBuffer imgSb=new StringBuffer(parentDir);
            String  imgRealDir=StringUtils.append(imgSb,"/img_wh32").toString();
        	if(ensureDir(imgRealDir))
        		imgDir = imgRealDir;
        }

        return imgDir;    	
    }
    
    /**
     * get the named dir under the district dir.  --->> creates it!!!
     * @return null on failure; else the complete path name.
     */
    public static String findDistrictFile(Context ctx, String fileName){
    	return AppStorage.create(ctx).getDistrictFile(fileName);
    }
    /**
     * get the named dir under the district dir, creating it if needed.
     * @return the path, or null on failure.
     */
    public  String getDistrictFile(String fileName){
        String reName = null;
        File dir = Environment.getExternalStorageDirectory();
        String  parentDir=StringUtils.append(new StringBuffer(dir.getAbsolutePath()),
                "/", baseName, "/", districtName).toString();
        if(ensureDir(parentDir)){
        	StringBuffer imgSb=new StringBuffer(parentDir);
            String  imgRealDir=StringUtils.append(imgSb,"/", fileName).toString();
            if (ensureDir(imgRealDir)){
            	reName = imgRealDir;
            }
        }

        return reName;
    }

    public String getKindFile(String fileName){
        String reName = null;
        File dir = Environment.getExternalStorageDirectory();
        String  parentDir=StringUtils.append(new StringBuffer(dir.getAbsolutePath()),
                "/", baseName, "/", kindName).toString();
        if(ensureDir(parentDir)){
        	StringBuffer imgSb=new StringBuffer(parentDir);
            String  imgRealDir=StringUtils.append(imgSb,"/", fileName).toString();
            if (ensureDir(imgRealDir)){
            	reName = imgRealDir;
            }
        }

        return reName;
    }
    /**
     * 
     * @return district dir.
     */
    public String getDistrictDir(){
    	String  fullPath = null;
        File dir = Environment.getExternalStorageDirectory();
        if(dir==null) return fullPath;
        
        fullPath=StringUtils.append(new StringBuffer(dir.getAbsolutePath()),
                                       "/", baseName, "/", districtName).toString();
        return fullPath;
    }
    
    /**
     * get the external storage root.
     * @return its path, or null if it is missing or unreadable.
     */
    public static String getExternalRootPath(){
        String reName = null;
        File dir = Environment.getExternalStorageDirectory();
        if (dir == null || !dir.exists() || !dir.canRead()){
        	return reName;
        }
        else{
        	reName =  dir.getAbsolutePath();
        }
        return reName;
    }
    
    /**
     * wipe of cached images.
     * @return true if succeed.
     */
    public  boolean clearImageCache(){
    	boolean reFlag = false;
        File dir = Environment.getExternalStorageDirectory();
        String imgDir = getImgWh32Dir();
        if(imgDir==null) return reFlag;
        
        dir = new File(imgDir);
        if(dir!=null && dir.exists()){
        	Logger.debug(logTag, ""+dir+" is dir:"+dir.isDirectory());
        	if(dir.isDirectory()){
        		reFlag = deleteRecursively(dir);
        	}
        }
        else{
        	reFlag = true;
        }
        return reFlag;
    }
    
    /**
     * delete all * img * dir  under district dir.
     * @return true if succeed.
     */
    public boolean clearImageDirs(){
    	boolean reFlag = false;
        File dir = Environment.getExternalStorageDirectory();
        String rootDir = getDistrictDir();
        if(rootDir==null) return reFlag;
        
        dir = new File(rootDir);
        if(dir!=null){
        	reFlag = deleteDirsNamedLike(dir, "img");
        }
        return reFlag;
    }
    
    /**
     * delete * audio * dir under district dir.
     * @return true if succeed.
     */
    public boolean clearAudioDirs(){
    	boolean reFlag = false;
        File dir = Environment.getExternalStorageDirectory();
        String rootDir = getDistrictDir();
        if(rootDir==null) return reFlag;
        
        reFlag = deleteDirsNamedLike(new File(rootDir), "audio");
        return reFlag;
    }
    /**
     * check if Environment is ready 
     * @return
     */
    public static boolean  isExternalStorageAvailable(){
    	String rootPath = AppStorage.getExternalRootPath();
    	if( rootPath == null ){
    		return false;
    	}
    	else{
    		return true;
    	}
    }

    public  File findThumbnail(String fileName, String fileExt){
    	File thumbF=null;
    	String rootDir = getDistrictDir();
    	File rootDirF = new File(rootDir);
    	if( ! rootDirF.exists() ) return thumbF;
    	
    	String thumbDirName = StringUtils.append(new StringBuffer(rootDir), "/img_wh32").toString();
    	File thumbDirF = new File(thumbDirName);
    	if( ! thumbDirF.exists() ) return thumbF;
    	
    	if(fileExt==null) fileExt = "jpg";
    	
    	String thumbFn = StringUtils.append(new StringBuffer(thumbDirName), "/",
    			fileName, ".", fileExt).toString();
        Logger.debug(logTag, "img-fileName:"+thumbFn);
    	
    	File f = new File(thumbFn);
        if (f.exists()){
        	thumbF = f;
        }
    	
    	return thumbF;
    }
    
    public  File findImageFile(String dirName, String fileName, String fileExt){
    	File imageF=null;
    	String rootDir = getDistrictDir();
    	File rootDirF = new File(rootDir);
    	if( ! rootDirF.exists() ) return imageF;
    	
    	String thumbDirName = StringUtils.append(new StringBuffer(rootDir), "/", dirName).toString();
    	File thumbDirF = new File(thumbDirName);
    	if( ! thumbDirF.exists() ) return imageF;
    	
    	if(fileExt==null) fileExt = "jpg";
    	
    	String thumbFn = StringUtils.append(new StringBuffer(thumbDirName), "/",
    			fileName, ".", fileExt).toString();
        Logger.debug(logTag, "img-fileName:"+thumbFn);
    	
    	File f = new File(thumbFn);
        if (f.exists()){
        	imageF = f;
        }
    	
    	return imageF;
    }
    
}
