/*
 * Shows social user components side by side in a HorizontalGroup, ordered by a comparison each
 * subclass supplies through compare(Social2User, Social2User). init must run before addUsers
 * because it creates the group that addUsers fills. Components are built by the factory given at
 * construction and tracked both in social2UserComponents and in a list for disposal. Each addUsers
 * call re-sorts the row and the list, resizes the component to fit, and refreshes the displayed
 * components. removeUser and dispose release components.
 */
package com.quatera.moo.scene.social2;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.social2.model.Social2User;

import java.util.Comparator;

/**
 * ソーシャルユーザを横並びに表示する領域.
 * 横に並べる際は，{@link Social2User}の順序関係に基づいて並べられる.
 */
public abstract class Social2UserList extends AbstractComponent implements Comparator<Actor> {
    /**
     * Null until init runs.
     */
    private HorizontalGroup horizontalGroup;
    /**
     * Components that dispose() will release. removeUser takes a component out of this list before
     * disposing it, so dispose() does not release it a second time.
     */
    private final Array<Disposable> autoDisposables = new Array<>();
    final Array<Social2UserComponent> social2UserComponents = new Array<>();
    final RootStage rootStage;

    private Social2UserComponentFactory userComponentFactory;

    /**
     * scene is not stored.
     */
    public Social2UserList(RootStage rootStage, Social2Scene scene, Social2UserComponentFactory factory) {
        this.rootStage = rootStage;
        this.userComponentFactory = factory;
    }

    public HorizontalGroup getHorizontalGroup() {
        return horizontalGroup;
    }

    public Array<Social2UserComponent> getSocialUserComponents() {
        return social2UserComponents;
    }

    /**
     * Users come back in sorted order, matching their left-to-right position in the row.
     */
    public Array<Social2User> getShowingUsers() {
        Array<Social2User> ret = new Array<>();
        for (Social2UserComponent component : getSocialUserComponents()) {
            ret.add(component.getShowingUser());
        }
        return ret;
    }


    @Override
    public void init() {
        horizontalGroup = new HorizontalGroup();
        horizontalGroup.setTouchable(Touchable.enabled);
        // The 10-pixel left pad is the extra 10 added to the width in addUsers.
        horizontalGroup.space(10);
        horizontalGroup.padLeft(10);
        horizontalGroup.rowBottom();
        addActor(horizontalGroup);
    }


    /**
     * 管理下のソーシャルユーザリストに指定されたユーザを追加する.
     *
     * @param social2Users リストに追加するユーザ
     */
    public void addUsers(Array<Social2User> social2Users) {
        for (int i = 0; i < social2Users.size; i++) {
            final Social2User social2User = social2Users.get(i);
            final Social2UserComponent social2UserComponent = userComponentFactory.create(social2User);
            autoDisposables.add(social2UserComponent);
            social2UserComponents.add(social2UserComponent);
            horizontalGroup.addActor(social2UserComponent);
        }
        // Sorting the children and the list with the same comparator keeps each list index equal
        // to the component's position in the row.
        horizontalGroup.getChildren().sort(this);
        social2UserComponents.sort(this);
        horizontalGroup.invalidate();
        horizontalGroup.layout();
        // After layout the group takes its preferred size, and this component is 10 wider to hold
        // the left pad.
        horizontalGroup.setSize(horizontalGroup.getPrefWidth(), horizontalGroup.getPrefHeight());
        setSize(horizontalGroup.getWidth() + 10, horizontalGroup.getHeight());
        // Every displayed component is refreshed, not only the newly added ones.
        refreshComponents();
    }

    /**
     * Sorts components by their shown users. A non-component actor or a null user is logged and
     * treated as equal, so sorting does not throw.
     */
    @Override
    public int compare(Actor o1, Actor o2) {
        int ret = 0;
        try {
            Social2User u1 = ((Social2UserComponent) o1).getShowingUser();
            Social2User u2 = ((Social2UserComponent) o2).getShowingUser();
            ret = compare(u1, u2);
        } catch (ClassCastException | NullPointerException e) {
            Logger.debug("Compared illegal actors", e);
        }
        return ret;
    }

    /**
     * 派生クラスで並び順を実装する.正の場合はuser1がuser2より後に並ぶ.
     *
     * @param user1
     * @param user2
     * @return user1 > user2の場合は正の値, user1 == user2の場合は0, user1 < user2の場合は負の値
     */
    protected abstract int compare(Social2User user1, Social2User user2);


    /**
     * 該当ユーザを削除する.ユーザが存在しない場合は何も行わない.
     * <p/>
     * 削除対象ユーザは表示データのcodeを基準に一致判定して行う.
     *
     * @param code 該当ユーザのコード.
     */
    public void removeUser(final String code) {
        for (Social2UserComponent social2UserComponent : social2UserComponents) {
            // Components are matched by their shown user's code. A match is removed from the row
            // and from both lists before it is disposed.
            if (social2UserComponent.getShowingUser().code.equals(code)) {
                horizontalGroup.removeActor(social2UserComponent);
                social2UserComponents.removeValue(social2UserComponent, false);
                autoDisposables.removeValue(social2UserComponent, false);
                social2UserComponent.dispose();
            }
        }
    }


    /**
     * 表示中の各ユーザコンポーネントを更新する.
     */
    void refreshComponents() {
        for (Social2UserComponent social2UserComponent : social2UserComponents) {
            social2UserComponent.refresh();
        }
    }

    @Override
    public void dispose() {
        // Components are disposed but stay in the row and in social2UserComponents.
        for (com.badlogic.gdx.utils.Disposable autoDisposable : autoDisposables) {
            autoDisposable.dispose();
        }
    }

    public interface Social2UserComponentFactory {
        Social2UserComponent create(Social2User user);
    }
}
