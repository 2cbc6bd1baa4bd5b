package com.velrelor.ibobarfm.downmusic;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.velrelor.ibobarfm.commons.Const;
import com.velrelor.ibobarfm.commons.Urls;
import com.velrelor.ibobarfm.uitl.file.DesUtil;

/**
 * 下载请求类(用来发起下载请求)
 */
public class Down {
    private static  String TAG=Down.class.getSimpleName();

    //发起音频下载，文件名、作者和专辑先做DES加密，加密失败则使用原文
    public static void  downBook(Context context, String fileaddress, String goods_id, String fileName, String artist, String ablum){

        Boolean issuccess = false;
        DesUtil desUtil=new DesUtil(Const.DOWN_DES_KEY);
        String des_artist="";
        String des_fileName="";
        String des_ablum="";
        try {
            des_ablum=desUtil.encrypt(ablum);
            des_fileName=desUtil.encrypt(fileName);
            des_artist=desUtil.encrypt(artist);
            issuccess=true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (goods_id != null && fileaddress != null) {
            Intent intent = new Intent("com.velrelor.ibobarfm.downtaskadd");
            intent.setAction("com.velrelor.ibobarfm.downtaskadd");
            intent.putExtra("id", goods_id);
            intent.putExtra("url",Urls.NET_MP3+fileaddress);
            if (issuccess){
                intent.putExtra("name", des_fileName);
                intent.putExtra("artist", des_artist);
                intent.putExtra("album", des_ablum);
            }else{
                intent.putExtra("name", fileName);
                intent.putExtra("artist", artist);
                intent.putExtra("album", ablum);
            }
            intent.setPackage("com.velrelor.ibobarfm");
            context.startService(intent);
        } else {
            Toast.makeText(context,"该歌曲没有下载连接",Toast.LENGTH_SHORT).show();
        }
    }

}
