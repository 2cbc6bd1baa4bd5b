/*
 * Starts an audio download by sending an intent to a service in the app's own package. The file
 * name, artist and album are DES-encrypted with the key from Const. The URL is the MP3 base joined
 * with fileAddress. If goodsId or fileAddress is null, only a toast is shown.
 */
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
    public static void  downBook(Context context, String fileAddress, String goodsId, String fileName, String artist, String album){

        // Set only after all three encryptions succeed, so a failure in any one sends all three
        // values as given.
        Boolean encrypted = false;
        DesUtil desUtil=new DesUtil(Const.DOWN_DES_KEY);
        String desArtist="";
        String desFileName="";
        String desAlbum="";
        try {
            desAlbum=desUtil.encrypt(album);
            desFileName=desUtil.encrypt(fileName);
            desArtist=desUtil.encrypt(artist);
            encrypted=true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (goodsId != null && fileAddress != null) {
            Intent intent = new Intent("com.velrelor.ibobarfm.downtaskadd");
            intent.setAction("com.velrelor.ibobarfm.downtaskadd");
            intent.putExtra("id", goodsId);
            // NET_MP3 already ends in '/', so fileAddress should have no leading slash; "a/b.mp3"
            // gives the base followed by a/b.mp3.
            intent.putExtra("url",Urls.NET_MP3+fileAddress);
            if (encrypted){
                intent.putExtra("name", desFileName);
                intent.putExtra("artist", desArtist);
                intent.putExtra("album", desAlbum);
            }else{
                intent.putExtra("name", fileName);
                intent.putExtra("artist", artist);
                intent.putExtra("album", album);
            }
            // Aims the intent at this package, giving startService an explicit target.
            intent.setPackage("com.velrelor.ibobarfm");
            context.startService(intent);
        } else {
            Toast.makeText(context,"该歌曲没有下载连接",Toast.LENGTH_SHORT).show();
        }
    }

}
