/*
 * Runs as a WorkManager job: it stores one notification row with the title, the message and a
 * day-month-year 24-hour timestamp through myDbAdapter, first deleting one row when more than 20
 * are stored, and always reports success.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyWorker extends Worker {
    private static final String TAG = "MyWorker";
    myDbAdapter helper;
    public MyWorker(
            @NonNull Context context,
            @NonNull WorkerParameters params) {

        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {

        Log.d(TAG, "Performing long running task in scheduled job");

        String title = getInputData().getString("title");
        String message = getInputData().getString("message");
        // The timestamp uses the device's default locale and time zone.
        String strDate = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date());

        helper = new myDbAdapter( getApplicationContext());

        Cursor cursor2 = helper.getData();

        // Keep the stored notifications bounded by dropping the first row of getData2()
        if(cursor2.getCount()>20) {

            Cursor cursor = helper.getData2();

            if (cursor.moveToFirst()) {
                String id = cursor.getString(cursor.getColumnIndex("Id"));
                System.out.println("adddate......:"+id);
                helper.delete(id);
            }
            cursor.close();
            System.out.println("title............:"+title);
            System.out.println("message..........:"+message);
            System.out.println("adddate......:"+strDate);
        }
        cursor2.close();

        helper.insertData(title, message, strDate);

        // Indicate whether the task finished successfully with the Result
        return Result.success();
    }

}
