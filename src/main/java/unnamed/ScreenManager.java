/*
 * Keeps the app's page stack as one shared instance, mapping numeric screen ids to PagedCanvas
 * pages. navigateTo either unwinds the stack back to a page that already holds the id, or builds a
 * new page and pushes it. pendingData is set beforehand, so the entered page can read it through
 * getPendingData. previousScreen tracks the page just under the top and is released when
 * navigation returns to it. Each stack method is synchronized on its own, but navigateTo calls
 * them one after another without holding a lock across the calls.
 */
package unnamed;

import java.util.Stack;

public final class ScreenManager {
   // 栈顶下方的上一个页面
   private PagedCanvas previousScreen = null;
   
   // 页面栈
   private Stack screenStack = new Stack();
   
   // 临时数据对象
   private Object pendingData = null;
   
   // 单例实例
   private static ScreenManager INSTANCE = new ScreenManager();

   // 获取单例实例
   public static ScreenManager getInstance() {
      return INSTANCE;
   }

   // 私有构造函数
   private ScreenManager() {
   }

   // 导航到指定页面
   public final void navigateTo(int screenId, Object data, boolean replaceTop) {
      // While AppConfig.connectedOnce is true, only id 62 can be opened; any other request returns
      // here before pendingData is touched.
      if (AppConfig.connectedOnce && screenId != 62) {
         return;
      } else {
         // 查找页面是否存在
         int screenIndex = this.findScreenIndex(screenId);
         
         // 设置待处理的数据
         this.pendingData = data;
         
         // 如果已在栈中，返回到该页面
         if (screenIndex != -1) {
            // An id already on the stack is returned to rather than pushed again, so through this
            // path each id sits on the stack at most once.
            this.closeScreen(screenIndex);
         } else {
            // 否则创建并推入新页面
            this.pushScreen(screenId, replaceTop);
         }
      }
   }

   // 推入新页面
   private final synchronized void pushScreen(int screenId, boolean replaceTop) {
      // Ids without a case, such as 11 or 20, leave canvas null, and nothing is pushed or entered.
      PagedCanvas canvas = null;
      switch (screenId) {
         case 0:
            canvas = new EmptyPage();
            break;
         case 1:
            canvas = new MainMenuScreen();
            break;
         case 2:
            canvas = new SplashScreen();
            break;
         case 3:
            canvas = new LoginScreen();
            break;
         case 4:
            canvas = new ActivationForm();
            break;
         case 5:
            canvas = new LogoSplashScreen();
            break;
         case 6:
            canvas = new LogoutForm();
            break;
         case 7:
            canvas = new RegisterScreen();
            break;
         case 8:
            canvas = new FeedbackScreen();
            break;
         case 9:
            canvas = new AboutScreen();
            break;
         case 10:
            canvas = new ContactListScreen();
            break;
         case 12:
            canvas = new PersonalHomeScreen();
            break;
         case 13:
            canvas = new ProfileScreen();
            break;
         case 14:
            canvas = new EditNameScreen();
            break;
         case 15:
            canvas = new GenderEditForm();
            break;
         case 16:
            canvas = new BirthdayForm();
            break;
         case 17:
            canvas = new PhoneEditScreen();
            break;
         case 18:
            canvas = new EmailEditScreen();
            break;
         case 19:
            canvas = new LocationEditScreen();
            break;
         case 21:
            canvas = new RealNameScreen();
            break;
         case 25:
            canvas = new CompanyNameScreen();
            break;
         case 26:
            canvas = new ProfileNoteForm();
            break;
         case 27:
            canvas = new ContactTypeScreen();
            break;
         case 28:
            canvas = new AddContactPage();
            break;
         case 29:
            canvas = new EntryScreen();
            break;
         case 30:
            canvas = new PersonalInfoScreen();
            break;
         case 31:
            canvas = new SyncIntroScreen();
            break;
         case 32:
            canvas = new ArticlePage();
            break;
         case 33:
            canvas = new CountryDialCodes();
            break;
         case 34:
            canvas = new BindWeiboScreen();
            break;
         case 62:
            canvas = new VersionUpdateScreen();
            break;
         case 64:
            canvas = new RegisterSuccessScreen();
            break;
         case 66:
            canvas = new ProfileEditScreen();
            break;
         case 70:
            canvas = new MoShareScreen();
            break;
         case 71:
            canvas = new CommentScreen();
            break;
         case 72:
            canvas = new PhotoViewer();
            break;
         case 75:
            canvas = new NewsShareForm();
            break;
         case 77:
            canvas = new NewsCommentScreen();
            break;
         case 78:
            canvas = new DraftScreen();
            break;
         case 80:
            canvas = new FileBrowserScreen();
            break;
         case 82:
            canvas = new MyMoScreen();
            break;
         case 90:
            canvas = new MoShareListForm();
            break;
         case 93:
            canvas = new ContactPickerScreen();
            break;
         case 111:
            new ApiTestScreen();
            canvas = new MoShareListForm();
      }
      
      // 设置页面编号
      if (canvas != null) {
         // The id is stored on the page so that findScreenIndex can find it later through
         // getListIndex.
         canvas.setListIndex(screenId);
      }
      
      // 导航到新页面
      if (canvas != null) {
         MainCanvas.idleTicks = 500;
         // The page is themed and entered before it is pushed, so during its onEnter peekScreen
         // still returns the old top.
         canvas.resetTheme();
         canvas.onEnter();
         // replaceTop drops the old top without calling releaseResources, unlike popScreens.
         if (replaceTop && this.screenStack.size() > 0) {
            this.screenStack.pop();
         }

         this.screenStack.push(canvas);
         // previousScreen records the page just below the new top. For example, stack [A, B] plus a
         // push of C leaves previousScreen = B.
         if (this.screenStack.size() > 1) {
            // Only reached with two or more pages; pushing onto an empty stack leaves
            // previousScreen unchanged.
            this.previousScreen = (PagedCanvas) this.screenStack.elementAt(this.screenStack.size() - 2);
         }
      }

   }

   // 返回到栈中指定位置的页面
   private final synchronized void closeScreen(int screenIndex) {
      // stackSize counts the pages above the target: a stack of 5 with target index 2 gives 5 - 1
      // - 2 = 2 pages to pop, and 0 means the target is already on top and is only re-themed and
      // re-entered.
      int stackSize;
      // 计算需要弹出的页面数量
      if ((stackSize = this.screenStack.size() - 1 - screenIndex) == 0) {
         // 目标页面已在栈顶
         this.screenStack.peek();
         ((PagedCanvas)this.screenStack.peek()).resetTheme();
         ((PagedCanvas)this.screenStack.peek()).onEnter();
      } else {
         // The target is entered before the pages above it are popped, so they are still on the
         // stack during its onEnter.
         this.screenStack.elementAt(screenIndex);
         ((PagedCanvas)this.screenStack.elementAt(screenIndex)).resetTheme();
         
         // 若目标页面是记录的上一个页面，释放其资源
         if (this.previousScreen != null && this.previousScreen.equals(this.screenStack.elementAt(screenIndex))) {
            // Its resources are released just before onEnter runs on it again, and the field is
            // cleared.
            this.previousScreen.releaseResources();
            this.previousScreen = null;
         }

         ((PagedCanvas)this.screenStack.elementAt(screenIndex)).onEnter();
         this.popScreens(stackSize);
      }

   }

   // 弹出多页
   private final synchronized void popScreens(int count) {
      // Each page is released before it is popped; a count larger than the stack stops popping
      // once the stack is empty.
      for(int i = 0; i < count; ++i) {
         if (!this.screenStack.isEmpty()) {
            ((PagedCanvas)this.screenStack.elementAt(this.screenStack.size() - 1)).releaseResources();
            this.screenStack.pop();
         }
      }

   }

   // 查找页面索引
   private final synchronized int findScreenIndex(int screenId) {
      int result = -1;
      int stackSize = this.screenStack.size();
      // The search runs from the bottom, so the lowest matching index is returned; -1 means no
      // page has the id.
      for(int i = 0; i < stackSize; ++i) {
         PagedCanvas canvas = (PagedCanvas)this.screenStack.elementAt(i);
         if (canvas.getListIndex() == screenId) {
            result = i;
            break;
         }
      }
      return result;
   }

   // 获取当前显示的页面
   public final synchronized PagedCanvas peekScreen() {
      // Returns null on an empty stack instead of letting Stack.peek throw.
      return this.screenStack.isEmpty() ? null : (PagedCanvas)this.screenStack.peek();
   }

   // 获取待处理的数据
   public final Object getPendingData() {
      // Holds whatever the last navigateTo or setPendingData stored; nothing here clears it after
      // the page has read it.
      return this.pendingData;
   }

   // 设置待处理的数据
   public final void setPendingData(Object data) {
      this.pendingData = data;
   }

   // 获取上一个页面
   public final PagedCanvas getPreviousScreen() {
      return this.previousScreen;
   }

   // 设置上一个页面
   public final void setPreviousScreen(PagedCanvas canvas) {
      this.previousScreen = canvas;
   }

   // 导航到指定页面（不替换栈顶）
   public final void navigateTo(int screenId, Object data) {
      this.navigateTo(screenId, data, false);
   }
   
   // 导航到指定页面
   public final void navigateTo(int screenId) {
      this.navigateTo(screenId, null, false);
   }
}
