/*
 * Keeps a JSON backup of saved accounts and a raw visitor string in per-game files under the app's
 * files directory. createFileDir and createAccountFile resolve the file for a given name prefix
 * and game id. The read and write helpers stream whole files through that file. readFileDataToDB
 * and readDBDateToFile move the account list between the file and DBManager, one in each
 * direction. Every write truncates and replaces the whole file, and an empty file is read as
 * nothing saved.
 */
package com.galbevel.gamesdk.common;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.galbevel.gamesdk.mvpBean.AccountBean;
import com.galbevel.gamesdk.sqlDb.DBManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class GiantAccountUtil {

    /**
     * Path pieces are joined by plain string concatenation, which is why the directory and name
     * prefixes start with a slash; prefix "/giant_" with game id 123 gives "/giant_123.json".
     */
    private static String FILE_SAVE_PATH = "/com.galbevel.gamesdk";
    private static String FILE_SAVE_GIANT_NAME = "/giant_";
    private static String FILE_SAVE_VISITOR_NAME = "/visitor_";
    private static String FILE_SAVE_FOTMAT = ".json";

    private static boolean isExternalStorageState(){
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) ;
    }

    /**
     * Returns null when external storage is not mounted or an exception occurs, and
     * createAccountFile then falls back to the root of getFilesDir. When a directory is returned,
     * it sits under getFilesDir and not on external storage.
     */
    private static File createFileDir(Context context)  {//创建新目录

        try {
            ZTGiantCommonUtils.ZTLog.d("是否有外部存储  : " + GiantAccountUtil.isExternalStorageState());
            if (GiantAccountUtil.isExternalStorageState()) {
                File filesDir = context.getFilesDir();      //应用私有目录，其他应用不能读写
                File file = new File(filesDir + FILE_SAVE_PATH);//私有目录下的SDK目录
                if (!file.exists()) {    //判断目录是否存在
                    file.mkdirs();
                }
                return file;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
    private static File createAccountFile(Context context,String name) {//创建新文件
        File fileDir = createFileDir(context);
        File file = null;
        String fileName = null;
        ZTGiantCommonUtils.ZTLog.d("文件夹创建是否成功 fileDir = " + fileDir);
        try {
                // The game id comes from the runtime user info first and falls back to the value
                // kept in shared preferences when that is empty, so both account and visitor files
                // are keyed per game.
                String gameId = IZTLibBase.getUserInfo().get("game_id");
                if(TextUtils.isEmpty(gameId)){
                    gameId = ZTSharedPrefs.getString(IZTLibBase.getInstance().getContext(), "game_id");
                }
                fileName = name+gameId+FILE_SAVE_FOTMAT;
            if(fileDir != null ){
                // With a directory, the file is created empty if missing, so readers see length 0
                // rather than an error. The fallback branches only build a File object and create
                // nothing, which readers also treat as empty because length() is 0 for a missing
                // file.
                file = new File(fileDir + fileName);
                if (!file.exists()) {    //判断文件是否存在
                    file.createNewFile();
                }
            }else{
                file = new File(context.getFilesDir(),fileName);
            }
        } catch (IOException e) {
            e.printStackTrace();
            try {
                file = new File(context.getFilesDir(),fileName);
            }catch (Exception e1){
                e1.printStackTrace();
                file = null;
            }
        }
        return file;
    }
    /**
     * Returns an empty list when the file is missing or empty, or when Gson throws on bad content,
     * since the list starts as an empty ArrayList. Line breaks are dropped while reading, which is
     * harmless for the single-line JSON that readDBDateToFile writes.
     */
    public static List<AccountBean> getAccountInfo(Context context){
        InputStream inStream = null;
        BufferedReader bufReader = null;
        List<AccountBean> accountList = new ArrayList<>();
        try {

            File accountFile = GiantAccountUtil.createAccountFile(context,FILE_SAVE_GIANT_NAME);
            ZTGiantCommonUtils.ZTLog.d("创建新的文件 accountFile  =  " + accountFile);
            if(accountFile != null && accountFile.length() > 0 ) {//如果等于null 或者 内容为 null 返回
                inStream = new FileInputStream(accountFile);
                bufReader = new BufferedReader(new InputStreamReader(inStream));
                StringBuilder buffer = new StringBuilder();
                String line;
                while ((line = bufReader.readLine()) != null)
                    buffer.append(line);
                Gson gson = new Gson();
                accountList = gson.fromJson(buffer.toString(), new TypeToken<List<AccountBean>>() {}.getType());
                ZTGiantCommonUtils.ZTLog.d("获取文件信息 accountList  =  " + accountList.toString());
            }
        }catch (Exception e) {
            e.printStackTrace();
        }finally{
            try {
                if(bufReader != null){
                    bufReader.close();

                }
                if(inStream != null){
                    inStream.close();
                }
            }catch (IOException e){
                e.printStackTrace();
            }
        }
        return accountList;
    }
    /**
     * Overwrites the account file with accountInfo, because FileOutputStream without append
     * truncates first. An empty string therefore leaves a zero-length file that getAccountInfo
     * reads as no accounts. The writer is closed before the stream so its buffered characters are
     * flushed into the file.
     */
    private static void updateAccountInfo(Context context,String accountInfo){

        OutputStream outstream = null;
        OutputStreamWriter outSW = null;
        try {
            File accountFile = createAccountFile(context,FILE_SAVE_GIANT_NAME);
            if(accountFile != null ) {
            ZTGiantCommonUtils.ZTLog.d("修改文件信息 accountFile  =  " + accountFile);
            outstream = new FileOutputStream(accountFile);
            outSW = new OutputStreamWriter(outstream);
            outSW.write(accountInfo);
                }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            try {
                if(outSW != null){
                    outSW.close();
                }
                if(outstream != null){
                    outstream.close();
                }
            }catch (IOException e){
                e.printStackTrace();
            }

        }

    }

    /**
     * 通过缓存文件更新db数据
     * @param context
     */
    public static void readFileDataToDB(Context context,DBManager manager){
        // Restores accounts from the backup file only when the database has no rows, so existing
        // rows are never merged with or duplicated by file contents. A null manager is replaced by
        // a fresh DBManager for this call only.
        if(manager == null)
            manager = new DBManager(context);
//       如果db数据为空 就读取文件信息
            if(manager.queryAll().size() == 0 ){
                List<AccountBean> beanList = getAccountInfo(context);
                if(beanList != null && beanList.size() > 0){
                    ZTGiantCommonUtils.ZTLog.d("readFileDataToDB ： 获取文件中用户数量 = " + beanList.size());
                    manager.addList(beanList);
                }

            }

    }
    /**
     * Mirrors the database into the backup file, the reverse of readFileDataToDB. All rows are
     * serialized as one JSON array, and an empty database writes "" to clear the file.
     */
    public static void readDBDateToFile(Context context, DBManager manager){
        if(manager == null){
            manager = new DBManager(context);
        }
        List<AccountBean> beanList = manager.queryAll();
        if(beanList.size() > 0 ) {
            List<AccountBean> bean = new ArrayList<>();
            for (AccountBean account : beanList) {
                bean.add(account);
            }
            Gson gson = new Gson();
            updateAccountInfo(context, gson.toJson(bean));
        }else{
            updateAccountInfo(context, "");//置空
        }
    }

    /**
     * 存储游客信息
     * @param context
     * @param accountInfo
     */
    public static void saveVisitorToFile(Context context,String accountInfo){
        // Stores the visitor string as-is, not wrapped as JSON, in the visitor_ file for the
        // current game id, replacing any earlier contents.
        OutputStream outstream = null;
        OutputStreamWriter outSW = null;
        try {
            File accountFile = createAccountFile(context,FILE_SAVE_VISITOR_NAME);
            if(accountFile != null ) {
                outstream = new FileOutputStream(accountFile);
                outSW = new OutputStreamWriter(outstream);
                outSW.write(accountInfo);
                ZTGiantCommonUtils.ZTLog.d("成功保存游客信息 : "+accountInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            try {
                if(outSW != null){
                    outSW.close();
                }
                if(outstream != null){
                    outstream.close();
                }
            }catch (IOException e){
                e.printStackTrace();
            }

        }
    }
    public static String getVisitorFromFile(Context context){
        // Returns the visitor file's text with line breaks dropped, or "" when the file is
        // missing, empty or unreadable, so the result is never null.
        InputStream inStream = null;
        BufferedReader bufReader = null;
        try {
            File accountFile = createAccountFile(context,FILE_SAVE_VISITOR_NAME);
            if(accountFile != null && accountFile.length() > 0 ) {//如果等于null 或者 内容为 null 返回
                inStream = new FileInputStream(accountFile);
                bufReader = new BufferedReader(new InputStreamReader(inStream));
                StringBuffer buffer = new StringBuffer();
                String line;
                while ((line = bufReader.readLine()) != null)
                    buffer.append(line);
                ZTGiantCommonUtils.ZTLog.d("获取游客保存信息 : "+buffer.toString());
                return buffer.toString();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }finally{
            try {
                if(bufReader != null){
                    bufReader.close();

                }
                if(inStream != null){
                    inStream.close();
                }
            }catch (IOException e){
                e.printStackTrace();
            }
        }
        return "";
    }
}
