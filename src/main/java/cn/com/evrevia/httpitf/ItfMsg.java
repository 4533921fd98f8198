/*
 * Runs one HTTP request described by a BaseReq and turns the reply into a typed response for a
 * listener. A subclass only supplies parseRespone. commitAsync hands the request to the shared
 * ItfFactory HttpUtils with a callback, while commitSync blocks on the call. Both paths then run
 * the same steps: decode the body with ItfUtils.decodeDesJson, parse it, store the result in
 * mRespone, and use ItfResult.isSuccess to choose onSuccess or onFailure. The listener and the
 * last response are instance fields, so each commit replaces the listener that any later callback
 * on this instance will use.
 */
package cn.com.evrevia.httpitf;

import android.content.Context;

import cn.com.evrevia.service2.EventTracker;
import cn.com.evrevia.util.Logger2;
import cn.com.evrevia.util.EmptyUtils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;

public abstract class ItfMsg<RESPONE extends BaseRsp>
{
   /**
    * Taken from the ItfFactory singleton in the private constructor; both commit paths send
    * through its HttpUtils.
    */
   private ItfFactory mItfFactory;

   private Context mContext;
   private String mUrl;
   private HttpRequest.HttpMethod mHttpMethod;
   private BaseReq mRequest;
   private OnItfListener<RESPONE> mListener;
   /**
    * Set before the listener is called and never cleared, so it can hold a response from an
    * earlier commit on this instance, or null if nothing was parsed yet.
    */
   private RESPONE mRespone;

   @SuppressWarnings("unused")
   private ItfMsg()
   {
      mItfFactory = ItfFactory.getInstance();
   }
   
   public ItfMsg(Context context,HttpRequest.HttpMethod httpMethod ,String url,BaseReq req){
      // Runs the private constructor first so mItfFactory is set before any commit.
      this();
      this.mContext = context;
      this.mUrl = url;
      this.mHttpMethod = httpMethod;
      this.mRequest = req;
   }
   
   public RESPONE getRespone(){
      return this.mRespone;
   }
   
   /**
    * Returns the xUtils handle at once and the callbacks below run later; mRequest must not be
    * null, because toRequestParams is called before sending.
    */
   public HttpHandler<String> commitAsync(OnItfListener<RESPONE> l){
      mListener = l;
      return mItfFactory.getHttpUtils().send(
            mHttpMethod, mUrl, mRequest.toRequestParams(),
            new RequestCallBack<String>()
            {

               @Override
               public void onStart(){
                  Logger2.getInstance().debug("commitAsync onStart:"+String.valueOf(mRequest));
                  if(mListener != null){
                     mListener.onStart();
                  }
               }

               @Override
               public void onSuccess(ResponseInfo<String> responseInfo){
                  String result = responseInfo.result;
                  // An empty body is reported with code 1202 and never reaches decoding or
                  // parsing.
                  if (EmptyUtils.isEmpty(result)){
                     if(mListener != null){
                        mListener.onFailure(1202, "服务器返回数据为空");
                     }
                  }else
                  {
                     Logger2.getInstance().debug("commitAsync onSuccess. result:"+result);
                     result = ItfUtils.decodeDesJson(result);
                     Logger2.getInstance().debug("commitAsync onSuccess. des result:"+result);
                     try{
                        // If parseRespone returns null, isSuccess gives false and reading
                        // mRespone.retCode throws, which the catch below reports as
                        // ERROR_PARSE_FAILED.
                        mRespone = parseRespone(result);

                        if (mListener != null){
                           if (ItfResult.isSuccess(mRespone)){
                              // isCache is always false here; nothing in this class serves cached
                              // replies.
                              mListener.onSuccess(mRespone, result,false);
                           }else {
                              // A parsed reply whose retCode is not 1 is passed on with the
                              // server's own code and message.
                              mListener.onFailure(mRespone.retCode, mRespone.retMsg);
                           }

                        }
                     }
                     catch (Exception e){
                        e.printStackTrace();
                        if (mListener != null){
                           mListener.onFailure(ItfResult.ERROR_PARSE_FAILED, "解析数据失败");
                        }

                     }
                  }

               }

               @Override
               public void onFailure(HttpException error, String msg){
                  error.printStackTrace();
                  Logger2.getInstance().info("commitAsync onFailure. s:"+msg);
                  if (mListener != null){
                     // The listener sees the xUtils exception code and message first; codes 400
                     // and 404 are then also reported to EventTracker with the stored context.
                     mListener.onFailure(error.getExceptionCode(), msg);
                  }
                  
                  if(error.getExceptionCode() == 400){
                     EventTracker.trackBadRequest(mContext);
                  }else if(error.getExceptionCode() == 404){
                     EventTracker.trackNotFound(mContext);
                  }
               }
            });
   }
   
   /**
    * Blocks the calling thread, and the listener callbacks run on that thread too; onStart is
    * never called on this path.
    */
   public RESPONE commitSync(OnItfListener<RESPONE> l){
      mListener = l;
      
      ResponseStream responseStream = null;
      try {
         responseStream = mItfFactory.getHttpUtils().sendSync(mHttpMethod,
               mUrl, mRequest.toRequestParams());
         
          // A null stream, an HttpException and an IOException map to code 1200, the exception's
          // own code, and 1201.
          if(responseStream == null){
             if(mListener != null){
                mListener.onFailure(1200, "ResponseStream is null");
             }
          }else {
              // readString may throw IOException, which the outer catch reports as code 1201
              // rather than as a parse failure.
              String resultString = responseStream.readString();
              Logger2.getInstance().debug("commitSync onSuccess. result:"+resultString);
              resultString = ItfUtils.decodeDesJson(resultString);
              Logger2.getInstance().info("commitSync onSuccess. des result:"+resultString);
              try
              {
                 mRespone = parseRespone(resultString);

                 if (mListener != null){
                    if (ItfResult.isSuccess(mRespone)){
                       mListener.onSuccess(mRespone, resultString,false);
                    }
                    else{
                       mListener.onFailure(mRespone.retCode, mRespone.retMsg);
                    }

                 }
              }
              catch (Exception e){
                 e.printStackTrace();
                 if (mListener != null){
                    mListener.onFailure(ItfResult.ERROR_PARSE_FAILED, "解析数据失败");
                 }

              }
          }
          
      } catch (HttpException httpException) {
         httpException.printStackTrace();
         if(mListener != null){
            mListener.onFailure(httpException.getExceptionCode(), httpException.getMessage());
         }
      } catch (IOException e) {
         e.printStackTrace();
         if(mListener != null){
            mListener.onFailure(1201, "IO异常");
         }
      }finally{
         // Closes the stream on every path; a failure while closing is only printed.
         if(responseStream != null){
            try {
               responseStream.close();
            } catch (IOException e) {
               e.printStackTrace();
            }
         }
      }
      
      // Not reset at the start, so after a failure this is whatever an earlier commit on this
      // instance stored, or null.
      return mRespone;
   }
   
   /**
    * onFailure receives a server retCode, an HTTP exception code, or one of the local codes 1200,
    * 1201, 1202 and ERROR_PARSE_FAILED.
    */
   public interface OnItfListener<RESPONE extends BaseRsp> {
      public void onStart();

      public void onSuccess(RESPONE respone, String result,boolean isCache);

      public void onFailure(int errorCode, String errMsg);
   }
   
   /**
    * Turns the decoded JSON text into the response type; any exception it throws is reported as
    * ERROR_PARSE_FAILED by both commit paths.
    */
   public abstract RESPONE parseRespone(String result)
         throws Exception;

}
