/*
 * Starts the app's form. onCreate sets the shared contexts, then openStartModel reads the common
 * and project settings (copying them from the assets when missing) and reads the start model.
 * openOnServer binds the document to the server when its login succeeds, the model's script is set
 * up, and the scaled form view is built last. Much of the state here is static and shared with the
 * services: DataService, UserInfo, the GraphicLib scales, LicenseFile and UpdateApplication all
 * take their values in this class. The model's server UID from openOnServer goes to
 * PortalService.executePost in onDestroy, and ImageViewActivity's answers for picture atoms come
 * back through onActivityResult.
 */
package com.bralador.pqandroid.model.gmap;

import android.content.res.AssetManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.fragment.app.FragmentActivity;

import com.bralador.lib.library.FileLib;
import com.bralador.pqandroid.LauncherApplication;
import com.bralador.pqandroid.application.ContextApplication;
import com.bralador.pqandroid.environment.EnvManager;
import com.bralador.pqandroid.environment.HttpClientInfo;
import com.bralador.pqandroid.file.FileReader;
import com.bralador.pqandroid.license.platformlicense.security.LicenseFile;
import com.bralador.pqandroid.license.platformlicense.service.UpdateApplication;
import com.bralador.pqandroid.login.LoginManager;
import com.bralador.pqbos.environment.EnvironmentInfo;
import com.bralador.pqbos.environment.UserInfo;
import com.bralador.pqbos.library.GraphicLib;
import com.bralador.pqbos.model.ModelEventType;
import com.bralador.pqbos.model.dialog.MessageDialog;
import com.bralador.pqbos.model.status.TouchStatus;
import com.bralador.pqbos.script.CScriptApp;
import com.bralador.pqbos.service.DataService;
import com.bralador.pqbos.service.DeveloperService;
import com.bralador.pqbos.service.GlobalInfoService;
import com.bralador.pqbos.service.LocalDBService;
import com.bralador.pqbos.service.MobileService;
import com.bralador.pqbos.service.PortalService;
import com.bralador.pqbos.sql.SQLModel;
import com.bralador.pqbos.topatom.Atom;
import com.bralador.pqbos.topatom.TabView;
import com.bralador.pqbos.define.ReqCode;
import com.bralador.pqbos.topatom.Touch;
import com.bralador.pqbos.topwebatom.PictureAtom;
import com.bralador.pqbos.toplight.FrameAttrib;
import com.bralador.pqbos.toplight.LightJDoc;
import com.bralador.pqcore.exception.PQRemoteException;
import com.bralador.pqcore.exception.PQSerializeException;
import com.bralador.pqcore.param.GlobalInfoParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * The start of the app: it reads the settings, opens the start model they name and shows its form.
 * The common settings (pqandroid.properties: label = project, name = start model) are in the app's
 * files folder, the project's settings and models in the project folder; on the first start both
 * are filled from the assets (assets/pqandroid.properties, assets/&lt;project&gt;/).
 */
public class MapModelActivity extends FragmentActivity {

    /**
     * File names looked up in the files folder and in the project folder; whether each exists
     * decides if the assets are copied.
     */
    private static final String COMMON_PROPERTIES = "pqandroid.properties";
    private static final String PROJECT_PROPERTIES = "project.properties";

    /**
     * Created anew in openStartModel, so it is null before onCreate runs; the login, the services
     * and getEnvironmentInfo read it afterwards.
     */
    private EnvironmentInfo m_objEnvironmentInfo;
    /**
     * Stays null when the start model could not be read, which is why onDestroy checks it.
     */
    private LightJDoc m_objDocument;
    /**
     * The model's UID on the server; null unless executeModelInit in openOnServer succeeded, and
     * onDestroy posts it only when set.
     */
    private String m_strModelUID;
    private ModelView m_objModelView;
    /**
     * Built at construction with this activity; it reads the document only when a menu is shown,
     * so the document need not exist yet.
     */
    private ControlBarManager m_objControlBarManager = new ControlBarManager(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both contexts are set first because openStartModel may already show a MessageDialog, for
        // example when the emulation refuses.
        ContextApplication.getInstance().setApplicationContext(getApplicationContext());
        MessageDialog.s_objModelContext = this;

        try {
            m_objDocument = openStartModel();
        } catch (PQSerializeException | IOException e) {
            // On failure onCreate returns before any content view is set; the dialog is the only
            // feedback.
            Log.e("MapModelActivity", "Can't open the start model: " + e.getMessage());
            MessageDialog.showMessageDialog(getTitle().toString(), e.getMessage(), MessageDialog.MB_OK,
                    MessageDialog.MB_ICONINFORMATION);
            return;
        }
        m_objDocument.setActivityCtx(this);

        // Inquiry actions are bound only when this start's login succeeded (with its StateManager).
        if (openOnServer())
            m_objDocument.initInquiryAction(new SQLModel(LauncherApplication.getInstance().getStateManager(), m_objEnvironmentInfo));
        // The script is set up whether or not the login succeeded, after the inquiry actions when
        // they were bound.
        m_objDocument.initScript();

        // The form is built last, once the document and its script are ready.
        setContentView(createFormLayout());
    }

    /**
     * Settings through EnvManager (filled from the assets on the first start), then the start
     * model they name.
     */
    private LightJDoc openStartModel() throws PQSerializeException, IOException {
        // A fresh settings object on each start; EnvManager fills it in the two init calls below.
        m_objEnvironmentInfo = new EnvironmentInfo();
        EnvManager envManager = new EnvManager();
        File rootDir = getFilesDir();
        // Copied only when missing, so settings kept in the files folder from an earlier start are
        // not overwritten.
        if (!new File(rootDir, COMMON_PROPERTIES).exists())
            copyAsset(COMMON_PROPERTIES, new File(rootDir, COMMON_PROPERTIES));
        envManager.initCommonProperties(this, rootDir, m_objEnvironmentInfo);

        // The project name comes from the common properties, which is why those are read before
        // the project folder is known.
        String strProject = m_objEnvironmentInfo.getProjectName();
        File projectDir = FileLib.getProjectDir(strProject);
        // When project.properties is missing, every entry listed under assets/<project> is copied
        // into the project folder, replacing files of the same name.
        if (!new File(projectDir, PROJECT_PROPERTIES).exists()) {
            for (String strName : getAssets().list(strProject))
                copyAsset(strProject + "/" + strName, new File(projectDir, strName));
        }
        envManager.initProjectProperties(this, projectDir, m_objEnvironmentInfo);
        // The licence sync's file and server
        LicenseFile.s_objFile = new File(rootDir, "license.properties");
        UpdateApplication.s_strServerAddress = m_objEnvironmentInfo.getLicenseAddress();

        // The start model is resolved against the project folder; in developer mode a non-empty
        // path from the emulation replaces projectDir/name.
        File modelFile = new File(projectDir, m_objEnvironmentInfo.getStartQpmName());
        if (m_objEnvironmentInfo.isDeveloperMode()) {
            String strModel = openEmulation();
            if (!strModel.isEmpty())
                modelFile = new File(strModel);
        }
        return new FileReader().readFile(this, modelFile, m_objEnvironmentInfo);
    }

    /**
     * Developer mode: the designer's emulation (DeveloperService at developer.uri) gives this
     * start's login (user$password$department), its department and the model to open (the path
     * of the download). A refusal is shown and gives "": the start goes on with the settings.
     */
    private String openEmulation() {
        DeveloperService.initDeveloperService(m_objEnvironmentInfo);
        String strAnswer = DeveloperService.executeStartingEmulator();
        // Only the answer "Y" accepts the emulation; any other answer is logged, shown as the
        // dialog text and gives "".
        if (!"Y".equals(strAnswer)) {
            Log.w("MapModelActivity", "No emulation: " + strAnswer);
            MessageDialog.showMessageDialog(getTitle().toString(), strAnswer, MessageDialog.MB_OK,
                    MessageDialog.MB_ICONINFORMATION);
            return "";
        }
        // The login text splits on '$', which the regex needs escaped: "u$p$d" gives u as the user
        // id and p as the password, while the department comes from getEmulatorDepinfo.
        String[] arLogin = DeveloperService.getEmulatorLoginInfo().split("\\$");
        // UserInfo now holds this user, so the login in openOnServer uses it instead of the
        // settings' user, because executeAutologinAgain prefers a non-empty UserInfo id.
        UserInfo.setUserId(arLogin[0]);
        UserInfo.setUserPwd(arLogin[1]);
        UserInfo.setDepInfo(DeveloperService.getEmulatorDepinfo());
        return DeveloperService.getEmulatorModelFile();
    }

    /**
     * Logs in with the settings' user, takes the server's global info and opens the model on the
     * server (closed again in onDestroy). A failed login leaves the form showing without them and
     * answers false.
     */
    private boolean openOnServer() {
        // Held in a final local so the event listener below can capture it.
        final EnvironmentInfo env = m_objEnvironmentInfo;
        // Permits every operation on this thread, network access included, for the server calls
        // below that run from onCreate.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        HttpClientInfo.initEnvironmentInfo(env, env.getServerUrl(), env.isEnableReport(), env.getServerPort(), env.getSSL(), env.getTimeOut());
        // DataService is static: the document and file path set here are the shared state that
        // later data calls read.
        DataService.setLightJDoc(m_objDocument);
        DataService.setModelInfo(m_objDocument.getFilePath());
        // With a local TopComm, the database <project>.db in the project folder goes to
        // DataService; project demo gives demo.db.
        if (env.isLocalTopcomm())
            DataService.setLocalService(new LocalDBService(new File(FileLib.getProjectDir(env.getProjectName()), env.getProjectName() + ".db")));
        // Registered before the first login, so a later LOGIN_AGAIN event logs in again with the
        // same settings; the result of that login is not checked.
        m_objDocument.setModelEventListener(objEvent -> {
            if (objEvent.getType() == ModelEventType.LOGIN_AGAIN)
                new LoginManager(env).executeAutologinAgain();
        });

        // A failed login returns before the global info and the model init, so m_strModelUID stays
        // null and onDestroy posts nothing.
        if (!new LoginManager(env).executeAutologinAgain()) {
            Log.w("MapModelActivity", "No login to " + env.getServerUrl() + ": " + UserInfo.getLoginResult());
            return false;
        }
        // Each global entry becomes a script global; a null answer adds none.
        GlobalInfoParameter objGlobalInfo = new GlobalInfoService(env.getMOSLicenseNumber(), env.getServerUrl(), env.getServerPort(), env.getSSL(), env.isSSL()).executeGlobalInfoService();
        if (objGlobalInfo != null) {
            for (Map.Entry<String, String> entry : objGlobalInfo.getGlobalInfo().entrySet())
                CScriptApp.addGlobalInfo(entry.getKey(), entry.getValue());
        }
        // A failure to open the model is only logged; the login still counts and the method
        // answers true.
        try {
            m_strModelUID = new MobileService(env.getMOSLicenseNumber(), env.getServerUrl(), env.getServerPort(), env.getSSL()).executeModelInit(m_objDocument);
            Log.i("MapModelActivity", "Model " + m_objDocument.getFrameAttrib().getName() + " opened on the server as " + m_strModelUID);
        } catch (PQRemoteException e) {
            Log.w("MapModelActivity", "Model not opened on the server: " + e.getMessage() + " (" + e.getReason() + ")");
        }
        return true;
    }

    private void copyAsset(String strAsset, File objTarget) throws IOException {
        try (InputStream in = getAssets().open(strAsset, AssetManager.ACCESS_STREAMING);
             OutputStream out = new FileOutputStream(objTarget)) {
            // Copies in 8 KB blocks until read gives -1 at the end of the asset;
            // try-with-resources closes both streams even when a write throws.
            byte[] buffer = new byte[8192];
            int nRead;
            while ((nRead = in.read(buffer)) > 0)
                out.write(buffer, 0, nRead);
        }
    }

    /**
     * The form at the screen's width (scrolling when it is taller than the screen), with every
     * atom's window at the atom's scaled rectangle; an atom on a tab page goes into that page's
     * layout, once the tab views have made their pages.
     */
    private ScrollView createFormLayout() {
        FrameAttrib frameAttrib = m_objDocument.getFrameAttrib();
        int nScreenWidth = getResources().getDisplayMetrics().widthPixels;
        // The scale is screen width over form width: 1080 px over a form 720 wide gives 1.5.
        // Math.max(1, ..) keeps a zero form width from dividing by zero, and the same factor is
        // used vertically and for editable atoms so the form keeps its proportions.
        GraphicLib.s_fScale = (float) nScreenWidth / Math.max(1, frameAttrib.getFormWidth());
        GraphicLib.s_fScaleY = GraphicLib.s_fScale;
        GraphicLib.s_fScaleEditable = GraphicLib.s_fScale;

        // The ModelView is both the form layout and the kept m_objModelView; setInitLayout uses
        // the vertical scale set just above for its minimum height.
        FrameLayout formLayout = m_objModelView = new ModelView(this, m_objDocument);
        formLayout.setBackgroundColor(0xFFFFFFFF);
        m_objModelView.setInitLayout(this);
        ScrollView scrollView = new ScrollView(this);
        // The form is fixed to the screen width and wraps its height, so a form taller than the
        // screen scrolls.
        scrollView.addView(formLayout, new FrameLayout.LayoutParams(nScreenWidth, FrameLayout.LayoutParams.WRAP_CONTENT));

        for (int i = 0; i < m_objDocument.getAtomList().size(); i++) {
            Atom objAtom = (Atom) m_objDocument.getAtomList().get(i);
            // Atoms on a tab page wait for the second pass.
            if (objAtom.getTabView() != null)
                continue;
            objAtom.createWindowAtom(this, formLayout);
            // Touch atoms start with their default value.
            if (objAtom instanceof Touch)
                objAtom.refresh();
        }
        // Second pass, over tab-page atoms only: each goes into the layout of its page index in
        // its TabView.
        for (int i = 0; i < m_objDocument.getAtomList().size(); i++) {
            Atom objAtom = (Atom) m_objDocument.getAtomList().get(i);
            TabView objTab = objAtom.getTabView();
            if (objTab == null)
                continue;
            objAtom.createWindowAtom(this, objTab.getTabLayout(objAtom.getTabIndex()));
            if (objAtom instanceof Touch)
                objAtom.refresh();
        }
        return scrollView;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch is recorded in TouchStatus before the views see it.
        TouchStatus.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        // Each atom releases its own resources; skipped when the start model never opened.
        if (m_objDocument != null) {
            for (int i = 0; i < m_objDocument.getAtomList().size(); i++)
                ((Atom) m_objDocument.getAtomList().get(i)).onDestroyProc();
        }
        // Only a model opened on the server is posted, and the post runs before super.onDestroy.
        if (m_strModelUID != null)
            new PortalService(m_objEnvironmentInfo.getMOSLicenseNumber(), m_objEnvironmentInfo.getServerUrl(), m_objEnvironmentInfo.getServerPort(),
                    m_objEnvironmentInfo.getSSL(), m_objEnvironmentInfo.isSSL()).executePost(m_strModelUID);
        super.onDestroy();
    }

    public LightJDoc getDocument() {
        return m_objDocument;
    }

    /**
     * The answer of ImageViewActivity (request 70) goes to the picture that opened it.
     */
    @Override
    protected void onActivityResult(int nRequestCode, int nResultCode, Intent data) {
        super.onActivityResult(nRequestCode, nResultCode, data);
        // Only PICTUREATOM_IMAGE with RESULT_OK and data is handled, so a cancelled pick changes
        // nothing.
        if (nRequestCode != ReqCode.PICTUREATOM_IMAGE || nResultCode != RESULT_OK || data == null)
            return;
        // SCAN_VAR names the picture atom, and a missing or non-picture atom is ignored;
        // SCROLL_POS falls back to -1 when the answer has none.
        Atom objAtom = m_objDocument.getAtomByVarName(data.getStringExtra("SCAN_VAR"));
        if (objAtom instanceof PictureAtom)
            ((PictureAtom) objAtom).getControl().setImage(data.getStringExtra("FILE_PATH"), data.getIntExtra("SCROLL_POS", -1));
    }

    public ModelView getModelView() {
        return m_objModelView;
    }

    public ControlBarManager getControlBarManager() {
        return m_objControlBarManager;
    }

    public EnvironmentInfo getEnvironmentInfo() {
        return m_objEnvironmentInfo;
    }
}
