/*
 * Scans a SIP message body for audio and video media lines and saves their ports in the shared
 * IpUtils list, which IpUdp checks to mark UDP traffic as RTP. parseHeader decodes the bytes as
 * UTF-8 and splits them on newlines, and parseSipContent passes the lines from each bare
 * carriage-return line onward to getMediaDescriptionAndSave.
 */
package com.pelvatix.pcap;

import java.util.Arrays;

public class IpSip {
    protected byte[] bytes;
    private boolean DEBUG=false;
    private final IpUtils mIpUtils;

    public IpSip(byte[] headerBytes, IpUtils ipUtils) {
        mIpUtils = ipUtils;
        bytes = headerBytes;
    }

    protected void parseHeader(){
        // Any failure while decoding or scanning is swallowed, so a malformed message adds no
        // ports.
        try{
            String sipString = new String(bytes, "UTF-8");
            String strs[] = sipString.split("\n");
            parseSipContent(strs);
        }
        catch (Exception e){}
    }
    public void getMediaDescriptionAndSave(String[] sdpStr){
        int portNum=-1;
        String mediaType=null;
        for(String sipStr:sdpStr){

            // A line counts if, once trimmed and lowercased, it contains m=audio or m=video; e.g.
            // "m=audio 49170 RTP/AVP 0" splits at = into "audio 49170 RTP/AVP 0", giving type
            // audio and port 49170.
            if(sipStr.trim().toLowerCase().contains("m=audio") || sipStr.trim().toLowerCase().contains("m=video")){
                try {
                    String[] sipStrList = sipStr.split("=");
                    String s = "";
                    if (sipStrList.length > 1)
                        s = sipStrList[1];
                    mediaType = s.split(" ")[0];
                    String[] portNumStrList = s.split(" ");
                    String portNumStr = "";
                    if (portNumStrList.length > 1)
                        portNumStr = portNumStrList[1];
                        // The port must have at least two characters, all digits; anything else
                        // clears the type, so nothing is saved.
                        if (portNumStr.length() > 1 && portNumStr.matches("[0-9]+"))
                            portNum = Integer.parseInt(portNumStr);
                        else
                            mediaType = null;
                } catch (Exception e){
                    portNum=-1;
                    mediaType=null;
                }
            }
            // Each port is added once, and both values reset after every line so one media line
            // cannot carry over.
            if(mediaType!=null && portNum!=-1 && !mIpUtils.dplMediaPortKeeper.contains(portNum))
                mIpUtils.dplMediaPortKeeper.add(portNum);
            mediaType=null;
            portNum=-1;
        }
    }
    private void parseSipContent(String[] strs){
        for(int i=0;i<strs.length;i++){
            String lineStr = strs[i];
            // After splitting on newline, a blank CRLF line leaves a bare carriage return, which
            // marks the end of the headers; at least two lines must follow it.
            if(i<strs.length-2 && lineStr.equals("\r")){
                String[] sdpStr = Arrays.copyOfRange(strs,i,strs.length);
                getMediaDescriptionAndSave(sdpStr);
            }
        }
    }
}
