/*
 * Downloads content from a SIPS server on a schedule and stores it on the device. start schedules
 * ConnectionTask on a single-thread scheduler. Each run fetches the application's infoMeta JSON
 * and keeps only the requested distribution IDs. For each entry whose version is newer than the
 * one recorded by SipsPreferencesEdit, it fetches that content's JSON, saves image files to app
 * storage, writes a row through SipsDatabase and then records the new version. stop cancels the
 * schedule and shuts the scheduler down, after which start can no longer schedule work.
 */
package jp.co.teltetia.sips;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * SIPS通信処理を行うクラス
 * 
 * INSTANCEを生成後、インターフェースを使用しstart()を実行すると、SIPSから設定情報を取得し、SipsDatabaseに保存します。
 * 取得した情報を画面に表示を行うには、SipsDatabaseAccessのfindContentsを使用して、情報を取得してください。
 * 
 *
 */
public class SipsConnection implements BaseConnection{

	/** 独自Task */
	private Runnable task = null;
	/** タスク繰り返し起動管理 */
	private ScheduledExecutorService scheduler = null;
	/** タスクスケジューラ */
	private ScheduledFuture<?> future = null;

	/** アプリケーションIDのパラメタ */
	private Integer paramApplicationId = null;
	/** 取得対象の配信IDのパラメタ */
	private List<Integer> paramDistributionIdList = null;
	
	/**
	 * Application context, used in each run for preferences, the database and file output.
	 */
	private Context context;

	/** SIPSのURL(システムプロパティsips.serverで変更可、既定はConstsSips.SERVER_URL) */
	private String serverUrl = System.getProperty("sips.server", ConstsSips.SERVER_URL);

		
	/**
	 * コンストラクタ
	 * 
	 * @param context
	 * @param applicationId
	 * @param distributionIds
	 */
	public SipsConnection(Context context, Integer applicationId, Integer... distributionIds){	
		this.context = context;
		paramApplicationId = applicationId;
		// A null or empty varargs leaves the list null, and then every distribution ID listed in
		// infoMeta is processed.
		if ((distributionIds != null) && (distributionIds.length != 0)){
			paramDistributionIdList = Arrays.asList(distributionIds);
		}
		// ConnectionTask is an inner class, so it reads context, serverUrl and the parameters of
		// this instance.
		task = new ConnectionTask();
		// A single thread means runs never overlap; a fixed-rate run that outlasts its period
		// delays the next one.
		scheduler = Executors.newSingleThreadScheduledExecutor();
	}

	/**
	 * SIPSから設定情報を取得する
	 * 
	 * @param outHours 実行間隔(時間：0の場合は一度だけ実行して終了)
	 */
	@Override
	public void start(int outHours) {

		// 引数outHours時間ごとに繰り返し実行する
		if (outHours != 0) {
			// Hours are converted to seconds, e.g. outHours 6 gives a period of 21600 s, and the
			// first run starts at once. A negative outHours gives a negative period, which
			// scheduleAtFixedRate rejects with an exception.
			future = scheduler.scheduleAtFixedRate(task, 0, outHours * 60 * 60, TimeUnit.SECONDS);
		} else {
			/*0のときは一度だけ通信処理を行う*/
			future = scheduler.schedule(task, 0, TimeUnit.SECONDS);			
		}
	}

	/**
	 * SIPSから設定情報を取得する処理の停止
	 * 
	 */
	public void stop() {

		// cancel(true) also interrupts a run that is already in progress.
		if (future != null)
			future.cancel(true);
		
		// shutdown accepts no new schedules but lets an already started task finish.
		if (scheduler != null)
			scheduler.shutdown();
	}


    /**
	 * JSONファイルの内容を取得する
     * 
     * @param getURL
     * @return　jsonString
     * @throws Exception
     */
	private String downloadJSONFile(URL getURL) throws Exception{

    	// Reads the whole response as UTF-8 text line by line and adds "\n" after each line, so
    	// any non-empty result ends with a newline.
    	InputStream in = null; 
        StringBuffer json_sb = new StringBuffer();

        URLConnection conn = getURL.openConnection();
        in= conn.getInputStream();
        
        // Closing this reader in the finally block also closes the connection's input stream.
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, ConstsSips.CHARACTER_CODE));
        String temp_str;
        try{
            while((temp_str = reader.readLine()) != null){
                json_sb.append(temp_str);
                json_sb.append("\n");
            }
        }finally{
            reader.close();
        }

        return json_sb.toString();
	}
	
	
	/**
	 * URLからファイル名を切り出す
	 * 
	 * @param url　格納先のURL
	 * @return
	 */
	private String getFileNameFromURL(URL url){

        // getFile keeps any query string, e.g. "/img/a.png?x=1" gives "a.png?x=1"; a path ending
        // in "/" yields the segment before it, because split drops trailing empty strings.
        String path = url.getFile();
        String[] ary = path.split("/");
        return ary[ary.length-1];
	}
	
	
	
	
	
	/**
	 * 独自Task．通信処理を行う．
	 *
	 */
	private class ConnectionTask implements Runnable {
		
		/**
		 * 通信処理を行う
		 *
		 */
		public void run() {
			
			//前回取得したバージョンを管理するオブジェクト
			SipsPreferencesEdit prefs = new SipsPreferencesEdit(context);

			// Stays null if every attempt fails, and the run then ends without touching the
			// database.
			ArrayList<JSONAnalysis.VerifiedMeta> metaList = null;
			String metaUrlStr = null;
			
			//失敗時はリトライする
			for(int i = 0 ; i < ConstsSips.RETRY_CNT ; i++){
				try{
					// e.g. application 12 gives serverUrl + "sips/application/12/infoMeta.json"; a
					// null application ID puts "null" into the path.
					metaUrlStr = serverUrl + ConstsSips.SERVER_APPLICATION_DIR + paramApplicationId + "/" + "infoMeta"+".json";
					URL metaURL = new URL(metaUrlStr);
					// Any exception from building the URL, downloading or parsing counts as a
					// failed attempt.
					metaList = JSONAnalysis.verifyMetaJSON(downloadJSONFile(metaURL));
					break;
				}
				catch(Exception e){
					// Waits 5000 ms after each failure, including the last, so three failures cost
					// about 15 s before the run gives up.
					try {
						Thread.sleep(ConstsSips.RETRY_INTERVAL);
					} catch (InterruptedException e1) {
					}
					continue;
				}
			}
			
			// An empty list also skips the database work.
			if(( metaList != null ) && (metaList.size() > 0 ) ){
				
				// One connection serves every entry in this run and is closed at the end.
				SipsDatabase mSipsDatabase = new SipsDatabase(context);
				
				/*infoMetaの読み込み*/
				for(JSONAnalysis.VerifiedMeta viMeta : metaList){
					/*読み込み対象以外のdistributionIdの場合はcontinue*/
					if((paramDistributionIdList != null) && !paramDistributionIdList.contains(viMeta.distributionId)) {
						continue;
					}

					//前回と比べてバージョンが変わっているときのみデータを更新
					if(prefs.readVersion(viMeta.distributionId) < viMeta.version){
						//失敗時はリトライする
						JSONAnalysis.VerifiedContents viData;
						// readVersion returns -1 when nothing has been saved, so any version of 0
						// or higher triggers the first download; an equal or older version is
						// skipped.
						for(int i = 0 ; i < ConstsSips.RETRY_CNT ; i++){
							try{
								String dataName = Integer.toString(viMeta.contentsId) + ".json";
								// e.g. contentsId 40 gives serverUrl + "sips/contents/40/40.json".
								URL dataURL = new URL(serverUrl + ConstsSips.SERVER_CONTENTS_DIR + viMeta.contentsId + "/" + dataName);
								viData= JSONAnalysis.verifyContentsJSON(downloadJSONFile(dataURL));
								String fileName = null;
								// For other types fileName stays null and the contents string is
								// stored as it came.
								if(viData.type == ConstsSips.TYPE_IMAGE){
									//画像ファイルは端末に保存し、データベースにはファイル名を登録する
									InputStream mInputStream = null;
									OutputStream mOutputStream = null;
									try{
										// The image is saved in app-private storage under the last
										// path segment of its URL; MODE_PRIVATE replaces an
										// existing file of the same name.
										URL fileURL = new URL(viData.contents);
										fileName = getFileNameFromURL(fileURL);
										mInputStream = fileURL.openConnection().getInputStream();
										mOutputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
										byte[] buf = new byte[1024];
										int len = 0;
										// read returns -1 at end of stream, which ends the copy.
										while ((len = mInputStream.read(buf)) > 0) {  
											mOutputStream.write(buf, 0, len) ;  
										}
										mOutputStream.flush() ;  
									}
									catch(Exception e){
										// Sleeps before rethrowing, and the outer catch sleeps
										// again, so a failed image download waits two intervals
										// before the next attempt.
										try {
											Thread.sleep(ConstsSips.RETRY_INTERVAL);
										} catch (InterruptedException e1) {}
										// Rethrowing hands control to the outer catch, so no row
										// is written and the version is not saved.
										throw e;
									}
									finally{
									    try{
								            if(mInputStream != null)
								                mInputStream.close();
								            if(mOutputStream != null)
								                mOutputStream.close();
			    						} catch(IOException e){}
									}
								}
				                /*SQLDatabaseにデータを保存*/
				        		mSipsDatabase.insertInfomation(viMeta.distributionId, viMeta.contentsId, viData.type, viData.contents, fileName);
							}
							catch(Exception e){
								try {
									Thread.sleep(ConstsSips.RETRY_INTERVAL);
								} catch (InterruptedException e1) {}
								// After three failed attempts the loop ends without saving the
								// version, so the next run tries this entry again.
								continue;
							}
							
							//成功した場合（例外をキャッチしなかった場合）ここまで来る
							prefs.saveVersion(viMeta.distributionId, viMeta.version);
							// The version is saved only after the insert succeeds, so preferences
							// never get ahead of the database.
							break;
						}
					}
				}
				
				// Errors on close are ignored so the run ends without an exception.
				if(mSipsDatabase != null){
					try{
						mSipsDatabase.close();
					}
					catch(Exception e){}
				}
			}
		}
	}

	
	
}
