/*
 * Callback interface kept in HartApplication's listener list via addListener and removeListener;
 * its methods take command and result ints.
 */
package cn.ixbenix.instrument.hart;

public interface StateListener{  
                
    public boolean isActive();
    
    public int showErrorMessage(int hartCommand, int resultId);
    
    public int showCommandError(int hartCommand, int resultId);
    
    public int showRetryDialog(int cmdId);
    
    public int translateCode(int resultId);
    
    public boolean isReady();
    
    }
